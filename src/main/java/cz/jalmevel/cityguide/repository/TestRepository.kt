/*
 * Requests a given URL through CityguideClient.testInstance and delivers the raw ResponseBody as a
 * Resource through a one-shot NetworkOnlyResource.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.network.vo.Resource
import okhttp3.ResponseBody

object TestRepository {
    /**
     * The url is passed to testCertificate unchanged, and the body is neither parsed nor cached
     * here.
     */
    fun testCertificate(url : String) : LiveData<Resource<ResponseBody>> =
        object : NetworkOnlyResource<ResponseBody>() {
            override fun createCall(): LiveData<ApiResponse<ResponseBody>> =
                CityguideClient.testInstance.testCertificate(url)
        }.asLiveData()
}
