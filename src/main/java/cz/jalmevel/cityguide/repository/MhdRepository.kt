/*
 * Exposes Mhd fetching by delegating to MhdFetchResource for the given URL and returning its
 * LiveData of Resource.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.vo.Resource

object MhdRepository {

    fun fetchMhd(url: String): LiveData<Resource<CityguidePreparatorResponse>> {
        return MhdFetchResource(url).asLiveData()
    }

}
