/*
 * Exposes one network-only fetch that loads a CityguidePreparatorResponse from a URL given by the
 * caller, through CityguideClient.instance, as LiveData of Resource, with nothing cached.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource

object ParkingRepository {
    /**
     * The url is passed to fetchMhd unchanged, so the caller chooses the endpoint.
     */
    fun fetchMhd(url: String): LiveData<Resource<CityguidePreparatorResponse>> =
        object : NetworkOnlyResource<CityguidePreparatorResponse>() {
            override fun createCall(): LiveData<ApiResponse<CityguidePreparatorResponse>> =
                CityguideClient.instance.fetchMhd(url)
        }.asLiveData()

    // todo add pull to refresh to this data
}
