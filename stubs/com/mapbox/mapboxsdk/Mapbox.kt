// Stand-in for the Mapbox Maps SDK v9 entry point (com.mapbox.mapboxsdk.Mapbox): the map renderer is native and does not run on the JVM.
package com.mapbox.mapboxsdk

import android.content.Context

/** Keeps the application context and the access token, as the SDK singleton does. */
class Mapbox private constructor(val applicationContext: Context, private var token: String?) {

    companion object {
        @Volatile
        private var instance: Mapbox? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context, accessToken: String?): Mapbox {
            val current = instance
            if (current == null) {
                return Mapbox(context.applicationContext ?: context, accessToken).also { instance = it }
            }
            current.token = accessToken
            return current
        }

        /**
         * Null before getInstance, where the SDK throws MapboxConfigurationException.
         */
        @JvmStatic
        fun getAccessToken(): String? = instance?.token
    }
}
