// Stand-in for the Mapbox Maps SDK v9 CameraUpdateFactory (com.mapbox.mapboxsdk.camera): camera moves computed with Web Mercator.
package com.mapbox.mapboxsdk.camera

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Projection
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/**
 * Offers only these moves; the SDK also has zoomIn, zoomOut and zoomBy.
 */
object CameraUpdateFactory {

    @JvmStatic
    fun newCameraPosition(cameraPosition: CameraPosition): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition = cameraPosition
    }

    @JvmStatic
    fun newLatLng(latLng: LatLng): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition =
            CameraPosition.Builder(mapboxMap.cameraPosition).target(latLng).build()
    }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Double): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition =
            CameraPosition.Builder(mapboxMap.cameraPosition).target(latLng).zoom(zoom).build()
    }

    @JvmStatic
    fun zoomTo(zoom: Double): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition =
            CameraPosition.Builder(mapboxMap.cameraPosition).zoom(zoom).build()
    }

    /** Centres the bounds and picks the largest zoom at which they fit into the map view less the padding. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int): CameraUpdate = object : CameraUpdate {
        override fun getCameraPosition(mapboxMap: MapboxMap): CameraPosition {
            val width = max(1, mapboxMap.width - 2 * padding).toDouble()
            val height = max(1, mapboxMap.height - 2 * padding).toDouble()
            val west = Projection.worldX(bounds.longitudeWest)
            val east = Projection.worldX(bounds.longitudeEast)
            val north = Projection.worldY(bounds.latitudeNorth)
            val south = Projection.worldY(bounds.latitudeSouth)
            val spanX = max(east - west, 1e-12)
            val spanY = max(south - north, 1e-12)
            // world size in pixels at zoom z is TILE_SIZE * 2^z; the bounds span is given as a fraction of the world
            val zoomX = ln(width / (spanX * Projection.TILE_SIZE)) / ln(2.0)
            val zoomY = ln(height / (spanY * Projection.TILE_SIZE)) / ln(2.0)
            val zoom = min(min(zoomX, zoomY), MapboxMap.MAX_ZOOM).coerceAtLeast(0.0)
            val center = LatLng(
                Projection.latitudeOf((north + south) / 2.0),
                Projection.longitudeOf((west + east) / 2.0)
            )
            return CameraPosition.Builder(mapboxMap.cameraPosition).target(center).zoom(zoom).build()
        }
    }
}
