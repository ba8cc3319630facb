/*
 * Function object that passes a URL unchanged to CustomRepository.fetchEditor and returns its
 * Resource-wrapped EditorItemResponse LiveData.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.cityguide.repository.CustomRepository
import cz.jalmevel.et_kutils.network.vo.Resource

internal object MapViewModelNewCustomLoader : (String) -> LiveData<Resource<EditorItemResponse>> {
    override fun invoke(url: String) = CustomRepository.fetchEditor(url)
}
