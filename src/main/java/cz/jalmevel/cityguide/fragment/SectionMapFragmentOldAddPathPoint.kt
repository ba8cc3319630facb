/*
 * Adds one coordinate to a path by widening the shared bounds builder to include it and appending
 * a GeoJSON point to the shared line.
 */
package cz.jalmevel.cityguide.fragment

import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds

internal class SectionMapFragmentOldAddPathPoint(
    private val zoomBox: LatLngBounds.Builder,
    private val line: ArrayList<Point>
) : Function2<Double, Double, Boolean> {

    override operator fun invoke(d_latitude: Double, d_longtitude: Double): Boolean {
        zoomBox.include(LatLng(d_latitude, d_longtitude))
        // GeoJSON points take longitude first, so the arguments are swapped here.
        return line.add(
            Point.fromLngLat(
                d_longtitude, d_latitude
            )
        )
    }
}
