// Stand-in for the Mapbox Maps SDK v9 LatLng (com.mapbox.mapboxsdk.geometry): a plain coordinate pair.
package com.mapbox.mapboxsdk.geometry

class LatLng(var latitude: Double = 0.0, var longitude: Double = 0.0) {

    override fun equals(other: Any?): Boolean =
        other is LatLng && other.latitude == latitude && other.longitude == longitude

    override fun hashCode(): Int = 31 * latitude.hashCode() + longitude.hashCode()

    override fun toString(): String = "LatLng [latitude=$latitude, longitude=$longitude]"
}
