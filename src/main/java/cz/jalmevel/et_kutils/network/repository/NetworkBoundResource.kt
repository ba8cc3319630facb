package cz.jalmevel.et_kutils.network.repository

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.et_kutils.network.AppExecutors
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.network.vo.Resource

/**
 * A generic class that can provide a resource backed by both the local database and the network.
 *
 * [ResultType] type of the data kept in the database (what the UI gets)
 * [RequestType] type of the API response
 */
abstract class NetworkBoundResource<ResultType, RequestType>
/**
 * asLiveData must first be called on the main thread, because start sets result.value directly.
 */
@MainThread constructor() {

    private val result = MediatorLiveData<Resource<ResultType>>()
    private var started = false

    /**
     * Starts loading; called on the first [asLiveData], so that subclasses are fully constructed
     * (their constructor properties set) before [loadFromDb] and [createCall] run.
     */
    @MainThread
    private fun start() {
        result.value = Resource.loading(null)
        val dbSource = loadFromDb()
        // Only the first database value decides whether to fetch. The source is removed at once,
        // so that decision runs once.
        result.addSource(dbSource) { data ->
            result.removeSource(dbSource)
            if (shouldFetch(data)) {
                fetchFromNetwork(dbSource)
            } else {
                // Re-added with a new observer, so later database changes are published as
                // success.
                result.addSource(dbSource) { newData ->
                    setValue(Resource.success(newData))
                }
            }
        }
    }

    @MainThread
    private fun setValue(newValue: Resource<ResultType>) {
        // Equal values are skipped, so observers are not notified twice with the same Resource.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    private fun fetchFromNetwork(dbSource: LiveData<ResultType>) {
        val apiResponse = createCall()
        // we re-attach dbSource as a new source, it will dispatch its latest value quickly
        result.addSource(dbSource) { newData ->
            setValue(Resource.loading(newData))
        }
        result.addSource(apiResponse) { response ->
            result.removeSource(apiResponse)
            // The database source is detached, so writes made while saving do not emit loading
            // states.
            result.removeSource(dbSource)
            when (response) {
                is ApiSuccessResponse -> {
                    // Saving runs off the main thread. addSource must run on the main thread,
                    // hence the hop back.
                    AppExecutors.diskIO().execute {
                        saveCallResult(processResponse(response))
                        AppExecutors.mainThread().execute {
                            // we specially request a new live data,
                            // otherwise we will get immediately last cached value,
                            // which may not be updated with latest results received from network.
                            result.addSource(loadFromDb()) { newData ->
                                setValue(Resource.success(newData))
                            }
                        }
                    }
                }
                is ApiEmptyResponse -> {
                    // Nothing is saved; the database is only read again, on the main thread.
                    AppExecutors.mainThread().execute {
                        // reload from disk whatever we had
                        result.addSource(loadFromDb()) { newData ->
                            setValue(Resource.success(newData))
                        }
                    }
                }
                is ApiErrorResponse -> {
                    onFetchFailed()
                    // The cached data stays in the error. An unavailable network yields
                    // errorConnection, any other failure error with code and exception.
                    result.addSource(dbSource) { newData ->
                        if (response.isNetworkUnavailable) {
                            setValue(Resource.errorConnection(response.errorMessage, newData))
                        } else {
                            setValue(Resource.error(response.errorMessage, newData, response.errorCode, response.exception))
                        }
                    }
                }
            }
        }
    }

    protected open fun onFetchFailed() {}

    fun asLiveData(): LiveData<Resource<ResultType>> {
        // Only the first call starts loading; later calls return the same LiveData.
        if (!started) {
            started = true
            start()
        }
        return result
    }

    @WorkerThread
    protected open fun processResponse(response: ApiSuccessResponse<RequestType>) = response.body

    @WorkerThread
    protected abstract fun saveCallResult(item: RequestType)

    /**
     * Gets the first database value, which may be null.
     */
    @MainThread
    protected abstract fun shouldFetch(data: ResultType?): Boolean

    @MainThread
    protected abstract fun loadFromDb(): LiveData<ResultType>

    @MainThread
    protected abstract fun createCall(): LiveData<ApiResponse<RequestType>>
}
