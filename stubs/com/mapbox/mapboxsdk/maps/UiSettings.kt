// Stand-in for the Mapbox Maps SDK v9 UiSettings (com.mapbox.mapboxsdk.maps): the gesture and ornament switches, kept as state.
package com.mapbox.mapboxsdk.maps

/**
 * These switches are only stored in this stub; the SDK applies them to gestures and ornaments.
 */
class UiSettings {
    var isRotateGesturesEnabled: Boolean = true
    var isTiltGesturesEnabled: Boolean = true
    var isAttributionEnabled: Boolean = true
    var isLogoEnabled: Boolean = true
}
