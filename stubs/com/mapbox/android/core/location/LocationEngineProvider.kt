// Stand-in for the Mapbox core LocationEngineProvider (com.mapbox.android.core.location): a LocationEngine over Android's LocationManager.
package com.mapbox.android.core.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

object LocationEngineProvider {

    /**
     * Always wraps the platform LocationManager, whereas the library prefers the Play services
     * fused engine when it is present.
     */
    @JvmStatic
    fun getBestLocationEngine(context: Context): LocationEngine =
        AndroidLocationEngine(context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager)

    private class AndroidLocationEngine(private val locationManager: LocationManager) : LocationEngine {

        private val listeners = HashMap<LocationEngineCallback<LocationEngineResult>, LocationListener>()

        @SuppressLint("MissingPermission")
        override fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>) {
            try {
                val last = locationManager.getProviders(true)
                    .mapNotNull { locationManager.getLastKnownLocation(it) }
                    .maxByOrNull { it.time }
                if (last != null) {
                    callback.onSuccess(LocationEngineResult.create(last))
                } else {
                    callback.onFailure(Exception("Last location unavailable"))
                }
            } catch (e: SecurityException) {
                callback.onFailure(e)
            }
        }

        @SuppressLint("MissingPermission")
        override fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?) {
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    callback.onSuccess(LocationEngineResult.create(location))
                }

                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

                override fun onProviderEnabled(provider: String) {}

                override fun onProviderDisabled(provider: String) {}
            }
            removeLocationUpdates(callback)
            try {
                locationManager.getProviders(true).forEach {
                    locationManager.requestLocationUpdates(it, request.interval, 0f, listener, looper ?: Looper.getMainLooper())
                }
                listeners[callback] = listener
            } catch (e: SecurityException) {
                callback.onFailure(e)
            }
        }

        override fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>) {
            listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        }
    }
}
