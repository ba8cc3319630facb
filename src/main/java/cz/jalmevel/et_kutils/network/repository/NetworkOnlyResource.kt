package cz.jalmevel.et_kutils.network.repository

import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/**
 * A generic class that provides a resource loaded only from the network (no local cache).
 *
 * [T] type of the API response
 */
abstract class NetworkOnlyResource<T>
@MainThread constructor() {

    private val result = MediatorLiveData<Resource<T>>()
    private var started = false

    /**
     * Starts the call; done on the first [asLiveData], so that subclasses are fully constructed
     * (their constructor properties set) before [createCall] runs.
     */
    @MainThread
    private fun fetchFromNetwork() {
        result.value = Resource.loading(null)
        val apiResponse = createCall()
        // Removed on the first response, so only one response is ever turned into a result.
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            when (response) {
                is ApiSuccessResponse -> {
                    result.value = Resource.success(response.body)
                }
                is ApiEmptyResponse -> {
                    // A response without a body still counts as success, with null data.
                    result.value = Resource.success(null)
                }
                is ApiErrorResponse -> {
                    // Connection failures get their own status; other errors carry the code and
                    // exception.
                    result.value = if (response.isNetworkUnavailable) {
                        Resource.errorConnection(response.errorMessage, null)
                    } else {
                        Resource.error(response.errorMessage, null, response.errorCode, response.exception)
                    }
                }
            }
        }
    }

    fun asLiveData(): LiveData<Resource<T>> {
        // Only the first call starts the request; later calls return the same LiveData.
        if (!started) {
            started = true
            fetchFromNetwork()
        }
        return result
    }

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<T>>
}
