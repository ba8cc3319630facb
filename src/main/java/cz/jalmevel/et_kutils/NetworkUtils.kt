/*
 * Reports whether the device's active network is connected by asking ConnectivityManager; isOnline
 * does the same check through the shared appContext.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    companion object {
        fun checkConnection(context: Context): Boolean {
            // A missing service, or one that is not a ConnectivityManager, counts as offline.
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
            val networkInfo = cm.activeNetworkInfo
            // No active network also yields false.
            return networkInfo?.isConnected ?: false
        }

        fun isOnline(): Boolean {
            return checkConnection(appContext)
        }
    }
}
