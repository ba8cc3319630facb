// Stand-in for the Mapbox Maps SDK v9 CameraPosition (com.mapbox.mapboxsdk.camera): target, zoom, bearing and tilt.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng

class CameraPosition(
    @JvmField val target: LatLng?,
    @JvmField val zoom: Double,
    @JvmField val tilt: Double,
    @JvmField val bearing: Double
) {
    class Builder {
        private var target: LatLng? = null
        private var zoom: Double = -1.0
        private var tilt: Double = -1.0
        private var bearing: Double = -1.0

        constructor()

        constructor(previous: CameraPosition?) {
            previous?.let {
                target = it.target
                zoom = it.zoom
                tilt = it.tilt
                bearing = it.bearing
            }
        }

        fun target(location: LatLng?): Builder = apply { target = location }
        fun zoom(zoom: Double): Builder = apply { this.zoom = zoom }
        fun tilt(tilt: Double): Builder = apply { this.tilt = tilt }
        fun bearing(bearing: Double): Builder = apply { this.bearing = bearing }
        fun build(): CameraPosition = CameraPosition(target, zoom, tilt, bearing)
    }

    override fun toString(): String = "Target: $target, Zoom:$zoom, Bearing:$bearing, Tilt:$tilt"

    companion object {
        @JvmField
        val DEFAULT = CameraPosition(LatLng(), 0.0, 0.0, 0.0)
    }
}
