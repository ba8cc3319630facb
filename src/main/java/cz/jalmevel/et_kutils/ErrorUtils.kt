/*
 * Treats a Throwable as a network-unavailable error when it is a ConnectException or
 * UnknownHostException, including their subclasses.
 */
package cz.jalmevel.et_kutils

import java.net.ConnectException
import java.net.UnknownHostException

object ErrorUtils {
    fun isNetworkUnavailable(error: Throwable) = when (error) {
        is ConnectException, is UnknownHostException -> true
        else -> false
    }

}
