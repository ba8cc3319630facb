package cz.jalmevel.et_kutils.network.api

/**
 * Generic Http error response (or some internal error).
 *
 * [errorMessage] Error message to be displayed/handled upstream.
 * [errorCode] Http response error code.
 * [exception] Optional exception thrown, when there was an error while fetching
 * [isNetworkUnavailable] Indicates if the error was caused by network unavailability
 */
data class ApiErrorResponse<T>(
    val errorMessage: String,
    val isNetworkUnavailable: Boolean = false,
    val errorCode: Int? = null,
    val exception: Throwable? = null,
) : ApiResponse<T>()
