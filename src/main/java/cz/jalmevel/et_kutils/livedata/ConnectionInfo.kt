/*
 * Reduces an optional NetworkInfo to its type code, with -1 meaning no connection, and answers
 * connected and mobile questions from that code.
 */
package cz.jalmevel.et_kutils.livedata

import android.net.ConnectivityManager
import android.net.NetworkInfo

data class ConnectionInfo(val type: Int) {

    fun isConnected(): Boolean = type != TYPE_NO_INTERNET

    fun isMobileData(): Boolean = type == ConnectivityManager.TYPE_MOBILE

    companion object {
        const val TYPE_NO_INTERNET = -1

        fun create(activeNetwork: NetworkInfo?): ConnectionInfo {
            val type = when {
                // A null network, or one neither connected nor connecting, both fall to -1.
                activeNetwork?.isConnectedOrConnecting == true -> activeNetwork.type
                else -> TYPE_NO_INTERNET
            }
            return ConnectionInfo(type)
        }
    }
}
