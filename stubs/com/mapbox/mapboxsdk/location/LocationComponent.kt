// Stand-in for the Mapbox Maps SDK v9 LocationComponent (com.mapbox.mapboxsdk.location): follows the device location through a LocationEngine and keeps the last fix; the puck is not drawn.
package com.mapbox.mapboxsdk.location

import android.location.Location
import android.os.Looper
import com.mapbox.android.core.location.LocationEngine
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineProvider
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap

class LocationComponent internal constructor(private val mapboxMap: MapboxMap) {

    private val trackingListeners = ArrayList<OnCameraTrackingChangedListener>()

    private val callback = object : LocationEngineCallback<LocationEngineResult> {
        override fun onSuccess(result: LocationEngineResult?) {
            result?.lastLocation?.let { update(it) }
        }

        override fun onFailure(exception: Exception) {}
    }

    var isLocationComponentActivated: Boolean = false
        private set

    var locationEngine: LocationEngine? = null
        private set

    var lastKnownLocation: Location? = null
        private set

    var renderMode: Int = RenderMode.COMPASS

    /** Starts or stops following the location engine. */
    var isLocationComponentEnabled: Boolean = false
        set(value) {
            if (!isLocationComponentActivated) {
                throw IllegalStateException("The LocationComponent has to be activated with one of the LocationComponent#activateLocationComponent overloads before any other methods are invoked.")
            }
            if (field == value) {
                return
            }
            field = value
            val engine = locationEngine ?: return
            if (value) {
                engine.getLastLocation(callback)
                engine.requestLocationUpdates(LocationEngineRequest.Builder(DEFAULT_INTERVAL_MILLIS).build(), callback, Looper.getMainLooper())
            } else {
                engine.removeLocationUpdates(callback)
            }
        }

    /** Whether the camera follows the location; the listeners hear of each change. */
    var cameraMode: Int = CameraMode.NONE
        set(value) {
            // No activation check here; the SDK throws the same IllegalStateException as the
            // enabled setter when not activated.
            field = value
            trackingListeners.toList().forEach { it.onCameraTrackingChanged(value) }
            lastKnownLocation?.let { follow(it) }
        }

    /**
     * Uses only the context; the style and component options are ignored, whereas the SDK styles
     * the puck with them and can take a location engine from the options.
     */
    fun activateLocationComponent(options: LocationComponentActivationOptions) {
        if (locationEngine == null) {
            locationEngine = LocationEngineProvider.getBestLocationEngine(options.context)
        }
        isLocationComponentActivated = true
    }

    fun addOnCameraTrackingChangedListener(listener: OnCameraTrackingChangedListener) {
        trackingListeners.add(listener)
    }

    private fun update(location: Location) {
        lastKnownLocation = location
        follow(location)
    }

    private fun follow(location: Location) {
        if (cameraMode != CameraMode.NONE && isLocationComponentEnabled) {
            mapboxMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(location.latitude, location.longitude)))
        }
    }

    private companion object {
        const val DEFAULT_INTERVAL_MILLIS = 1000L
    }
}
