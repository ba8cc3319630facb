package cz.jalmevel.et_kutils.network.api

/**
 * Separate class for HTTP 204 responses (or a successful response without a body),
 * so that we can make ApiSuccessResponse's body non-null.
 */
class ApiEmptyResponse<T> : ApiResponse<T>()
