/*
 * Wraps the feelings API calls in network-only resources, each exposing its result as LiveData of
 * Resource. Every method builds a new resource whose createCall hands back the matching call on
 * CityguideClient.feelingsInstance, so nothing is cached between calls.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.model.FeelingImage
import cz.jalmevel.cityguide.model.FeelingReq
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import okhttp3.ResponseBody

class FeelingsRepository {
    /**
     * The feelings list comes back as a raw string body and is not parsed here.
     */
    fun feelings(): LiveData<Resource<String>> {
        return object : NetworkOnlyResource<String>() {

            override fun createCall(): LiveData<ApiResponse<String>> {
                return CityguideClient.feelingsInstance.getFelings()
            }
        }.asLiveData()
    }

    fun feelingTypes(): LiveData<Resource<List<FeelingType>>> {
        return object : NetworkOnlyResource<List<FeelingType>>() {

            override fun createCall(): LiveData<ApiResponse<List<FeelingType>>> {
                return CityguideClient.feelingsInstance.getFelingTypes()
            }
        }.asLiveData()
    }

    /**
     * The optional fields default to null and are passed to FeelingReq in that class's own
     * argument order, which differs from the order of this method's parameters.
     */
    fun addfeeling(
        feelingTypeId: Int,
        latitude: Double,
        longitude: Double,
        description: String? = null,
        image: FeelingImage? = null,
        age: Int? = null,
        gender: String? = null
    ): LiveData<Resource<ResponseBody>> {
        return object : NetworkOnlyResource<ResponseBody>() {

            override fun createCall(): LiveData<ApiResponse<ResponseBody>> {
                return CityguideClient.feelingsInstance.addFeelingJson(
                    FeelingReq(
                        age,
                        description,
                        feelingTypeId,
                        gender,
                        image, latitude, longitude
                    )
                )
            }
        }.asLiveData()
    }
}
