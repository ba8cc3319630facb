// Stand-in for the Mapbox Maps SDK v9 OnCameraTrackingChangedListener (com.mapbox.mapboxsdk.location).
package com.mapbox.mapboxsdk.location

interface OnCameraTrackingChangedListener {
    fun onCameraTrackingDismissed()
    fun onCameraTrackingChanged(currentMode: Int)
}
