/*
 * Function object that passes a URL unchanged to MhdRepository.fetchMhd and returns its
 * Resource-wrapped CityguidePreparatorResponse LiveData.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.repository.MhdRepository
import cz.jalmevel.et_kutils.network.vo.Resource

internal object MapViewModelNewMhdLoader : (String) -> LiveData<Resource<CityguidePreparatorResponse>> {
    override fun invoke(url: String) = MhdRepository.fetchMhd(url)
}
