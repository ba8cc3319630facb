/*
 * Fetches editor items from a given URL by wrapping a getClosureItems call of the editor client in
 * a NetworkOnlyResource, returned as LiveData of Resource.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

object CustomRepository {

    fun fetchEditor(url: String): LiveData<Resource<EditorItemResponse>> {
        return object: NetworkOnlyResource<EditorItemResponse>() {

            override fun createCall(): LiveData<ApiResponse<EditorItemResponse>> {
                // The request is built only when createCall runs, not when fetchEditor is entered.
                return CityguideClient.editorInstance.getClosureItems(url)
            }
        }.asLiveData()
    }

}
