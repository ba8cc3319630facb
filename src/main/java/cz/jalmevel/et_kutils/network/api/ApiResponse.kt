/*
 * Turns a Retrofit call result or a thrown error into one of three outcomes: success with a body,
 * empty, or error. Callers pick the create overload by whether the call returned a Response or
 * threw.
 */
package cz.jalmevel.et_kutils.network.api

import cz.jalmevel.et_kutils.isNetworkUnavailable
import retrofit2.Response

/**
 * Common class used by API responses.
 *
 * @param <T> the type of the response object
 */
@Suppress("unused") // T is used in extending classes
sealed class ApiResponse<T> {
    companion object {
        fun <T> create(error: Throwable): ApiErrorResponse<T> {

            return ApiErrorResponse(error.toString(), error.isNetworkUnavailable(), exception = error)

        }

        fun <T> create(response: Response<T>): ApiResponse<T> {
            return if (response.isSuccessful) {
                val body = response.body()
                // A 204 counts as empty even if a body was parsed.
                if (body == null || response.code() == 204) {
                    ApiEmptyResponse()
                } else {
                    val linkHeader = response.headers()?.get("link")
                    ApiSuccessResponse(
                        body = body,
                        linkHeader = linkHeader
                    )
                }
            } else {
                val errorMsg = response.errorBody()?.string()
                // Uses the Response's own text when the error body is missing or empty.
                val body = if (errorMsg.isNullOrEmpty()) {
                    response.toString()
                } else {
                    errorMsg
                }
                ApiErrorResponse(body, errorCode = response.code())
            }
        }
    }


}
