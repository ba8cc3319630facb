// Stand-in for the Mapbox Maps SDK v9 CameraUpdate (com.mapbox.mapboxsdk.camera): turns the current camera into the next one.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.maps.MapboxMap

interface CameraUpdate {
    fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition?
}
