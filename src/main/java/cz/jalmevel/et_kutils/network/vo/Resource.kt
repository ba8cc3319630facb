/*
 * Wraps an optional result value with a Status, an optional message, a numeric code and an
 * optional exception. The companion factories each fix the status and fill in or null the other
 * fields. Callers read status to choose between showing data, a loading state or one of the three
 * error kinds.
 */
package cz.jalmevel.et_kutils.network.vo

/**
 * The out variance lets a Resource<Int> be passed where a Resource<Any> is expected.
 */
data class Resource<out T>(
        val status: Status,
        val data: T?,
        val message: String?,
        val code: Int?,
        val exception: Throwable? = null) {
        companion object {
                fun <T> success(data: T?): Resource<T> {
                        return Resource(
                                status = Status.SUCCESS,
                                data = data,
                                message = null,
                                code = null
                        )
                }

                /**
                 * Integer division picks out 4xx codes. For example, 401/100 = 4 and 403/100 = 4
                 * give ERROR_AUTHORIZATION, while 400, 404, 500 or a null code give ERROR.
                 */
                fun <T> error(msg: String, data: T?, code: Int?, exception: Throwable? = null): Resource<T> {
                        return if(code != null && code/100 == 4 && code != 404 && code != 400) {
                                // authorization issue
                                Resource(
                                        status = Status.ERROR_AUTHORIZATION,
                                        data = data,
                                        message = msg,
                                        code = code,
                                        exception = exception
                                )
                        } else {
                                // general error
                                Resource(
                                        status = Status.ERROR,
                                        data = data,
                                        message = msg,
                                        code = code,
                                        exception = exception
                                )
                        }
                }

                /**
                 * Connection errors carry no code and no exception.
                 */
                fun <T> errorConnection(msg: String, data: T?): Resource<T> {
                        return Resource(
                                status = Status.ERROR_CONNECTION,
                                data = data,
                                message = msg,
                                code = null
                        )
                }

                /**
                 * Data may be non-null here, so a loading state can carry a value.
                 */
                fun <T> loading(data: T?): Resource<T> {
                        return Resource(
                                status = Status.LOADING,
                                data = data,
                                message = null,
                                code = null
                        )
                }
        }
}
