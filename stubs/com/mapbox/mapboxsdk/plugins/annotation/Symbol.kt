// Stand-in for the Mapbox annotation plugin's Symbol (com.mapbox.mapboxsdk.plugins.annotation): a marker on the map.
package com.mapbox.mapboxsdk.plugins.annotation

import com.mapbox.mapboxsdk.geometry.LatLng

class Symbol internal constructor(
    val id: Long,
    var latLng: LatLng,
    var iconImage: String?,
    var iconAnchor: String?,
    var isDraggable: Boolean
)
