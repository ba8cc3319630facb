// Stand-in for the Mapbox Maps SDK v9 CameraMode (com.mapbox.mapboxsdk.location.modes): how the camera follows the user location.
package com.mapbox.mapboxsdk.location.modes

object CameraMode {
    const val NONE = 8
    const val TRACKING_GPS = 34
}
