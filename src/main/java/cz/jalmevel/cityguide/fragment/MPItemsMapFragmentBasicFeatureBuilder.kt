/*
 * Turns a longitude and latitude into a map point feature for one item, handing it back through
 * the atomic reference instead of returning it.
 */
package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import cz.jalmevel.cityguide.model.MPItem
import java.util.concurrent.atomic.AtomicReference

internal class MPItemsMapFragmentBasicFeatureBuilder(private val jsonObject: JsonObject, private val fragment: MPItemsMapFragment,
                                        private val item: MPItem, private val feature: AtomicReference<Feature?>) : (Double, Double) -> Unit {
    override fun invoke(lng: Double, lat: Double) {
        // Adds the item id to the caller's JSON object itself, so that object keeps this property
        // after the call.
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.id.toString())
        val point = Point.fromLngLat(lng, lat)

        // Each call replaces any feature already held in the reference.
        feature.set(Feature.fromGeometry(point, jsonObject))
    }
}
