/*
 * Lets Retrofit service methods return LiveData<ApiResponse<T>>. get unwraps the return type twice
 * to find T and gives it to LiveDataCallAdapter as the body type.
 */
package cz.jalmevel.et_kutils.network.util

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.network.api.ApiResponse
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.CallAdapter
import retrofit2.CallAdapter.Factory
import retrofit2.Retrofit

/**
 * Retrofit [CallAdapter.Factory] for calls returning `LiveData<ApiResponse<T>>`.
 */
class LiveDataCallAdapterFactory : Factory() {
    override fun get(
        returnType: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        if (getRawType(returnType) != LiveData::class.java) {
            // Null tells Retrofit that this factory does not handle the type, so Retrofit asks its
            // next factory.
            return null
        }
        // A raw LiveData fails this cast. Example: LiveData<ApiResponse<User>> gives
        // observableType ApiResponse<User> here, and bodyType User below.
        val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
        val rawObservableType = getRawType(observableType)
        if (rawObservableType != ApiResponse::class.java) {
            throw IllegalArgumentException("type must be a resource")
        }
        if (observableType !is ParameterizedType) {
            throw IllegalArgumentException("resource must be parameterized")
        }
        val bodyType = getParameterUpperBound(0, observableType)
        return LiveDataCallAdapter<Any>(bodyType)
    }
}
