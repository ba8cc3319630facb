// Stand-in for the Mapbox Maps SDK v9 Projection (com.mapbox.mapboxsdk.maps): Web Mercator between the camera and the map view's pixels.
package com.mapbox.mapboxsdk.maps

import android.graphics.PointF
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

class Projection internal constructor(private val mapboxMap: MapboxMap) {

    /** The pixel of the map view where [latLng] is drawn with the current camera. */
    fun toScreenLocation(latLng: LatLng): PointF {
        // This stub ignores bearing and tilt; the SDK's projection follows them.
        val camera = mapboxMap.cameraPosition
        val target = camera.target ?: LatLng()
        val scale = TILE_SIZE * 2.0.pow(camera.zoom)
        val x = (worldX(latLng.longitude) - worldX(target.longitude)) * scale + mapboxMap.width / 2.0
        val y = (worldY(latLng.latitude) - worldY(target.latitude)) * scale + mapboxMap.height / 2.0
        return PointF(x.toFloat(), y.toFloat())
    }

    companion object {
        /** Size of a map tile in pixels, as in Mapbox GL. */
        const val TILE_SIZE = 512.0
        private const val MAX_LATITUDE = 85.0511287798066

        /** Longitude as a fraction (0..1) of the world width. */
        @JvmStatic
        fun worldX(longitude: Double): Double = (longitude + 180.0) / 360.0

        /** Latitude as a fraction (0..1) of the world height, north at 0. */
        @JvmStatic
        fun worldY(latitude: Double): Double {
            val s = sin(latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE) * PI / 180.0)
            return 0.5 - ln((1 + s) / (1 - s)) / (4 * PI)
        }

        @JvmStatic
        fun longitudeOf(worldX: Double): Double = worldX * 360.0 - 180.0

        @JvmStatic
        fun latitudeOf(worldY: Double): Double = 360.0 / PI * atan(exp((0.5 - worldY) * 2 * PI)) - 90.0
    }
}
