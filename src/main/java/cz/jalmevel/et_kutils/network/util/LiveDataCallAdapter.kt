/*
 * Turns a Retrofit Call into a LiveData that starts the call the first time it gets an active
 * observer. The response or the failure is wrapped by ApiResponse.create and posted. postValue is
 * used because it works from whichever thread the callback runs on.
 */
package cz.jalmevel.et_kutils.network.util

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

/**
 * A Retrofit adapter that converts the Call into a LiveData of ApiResponse.
 * @param <R>
</R> */
class LiveDataCallAdapter<R>(private val responseType: Type) :
    CallAdapter<R, LiveData<ApiResponse<R>>> {

    override fun responseType() = responseType

    override fun adapt(call: Call<R>): LiveData<ApiResponse<R>> {
        return object : LiveData<ApiResponse<R>>() {
            private var started = AtomicBoolean(false)
            override fun onActive() {
                super.onActive()
                // The compareAndSet lets only the first activation enqueue, because a Call runs
                // once; an observer that comes back later gets the value already posted and no new
                // request.
                if (started.compareAndSet(false, true)) {
                    call.enqueue(object : Callback<R> {
                        override fun onResponse(call: Call<R>, response: Response<R>) {
                            postValue(ApiResponse.create(response))
                        }

                        override fun onFailure(call: Call<R>, throwable: Throwable) {
                            postValue(ApiResponse.create(throwable))
                        }
                    })
                }
            }
        }
    }
}
