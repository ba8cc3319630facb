/*
 * Reports whether the device has a connected active network. isOnline does the same check using
 * the application context.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.net.ConnectivityManager

import cz.jalmevel.et_kutils.appContext

@Deprecated("Pouzivej NetworkUtils z et-kutils")
class NetworkUtils {
    companion object {
        fun checkConnection(context: Context): Boolean {
            // The safe cast yields null instead of throwing if the service is missing or of
            // another type.
            val connMgr =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // A missing manager or no active network gives false.
            return connMgr?.activeNetworkInfo?.isConnected ?: false
        }

        fun isOnline(): Boolean {
            return checkConnection(appContext)
        }
    }
}
