package cz.jalmevel.et_kutils.network.api

/**
 * Successful Http response with a body.
 *
 * [body] Parsed response body.
 * [linkHeader] Value of the "link" header, if the server sent one.
 */
data class ApiSuccessResponse<T>(
    val body: T,
    val linkHeader: String?
) : ApiResponse<T>()
