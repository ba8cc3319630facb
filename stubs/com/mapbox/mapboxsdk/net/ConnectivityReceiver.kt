// Stand-in for the Mapbox Maps SDK v9 ConnectivityReceiver (com.mapbox.mapboxsdk.net): whether the device is online.
package com.mapbox.mapboxsdk.net

import android.content.Context
import android.net.ConnectivityManager

/**
 * Unlike the SDK's class, this stub is not a BroadcastReceiver and sends no connectivity events.
 */
class ConnectivityReceiver private constructor(private val context: Context) {

    @Suppress("DEPRECATION")
    val isConnected: Boolean
        get() {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            return manager?.activeNetworkInfo?.isConnected == true
        }

    companion object {
        @Volatile
        private var instance: ConnectivityReceiver? = null

        @JvmStatic
        @Synchronized
        fun instance(context: Context): ConnectivityReceiver =
            instance ?: ConnectivityReceiver(context.applicationContext ?: context).also { instance = it }
    }
}
