/*
 * Serves as a (longitude, latitude) callback: it writes the Item's guid into the JsonObject under
 * the fragment's PROPERTY_GUID key and stores a point Feature with those properties in the
 * AtomicReference.
 */
package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point

import cz.jalmevel.cityguide.preparator.Item

import java.util.concurrent.atomic.AtomicReference

internal class SectionMapFragmentBasicFeatureBuilder(
        private val jsonObject: JsonObject,
        private val fragment: SectionMapFragment,
        private val item: Item,
        private val feature: AtomicReference<Feature?>
): (Float, Float) -> Unit {
    override fun invoke(longitude: Float, latitude: Float) {
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
        // The Float values are widened to Double, with longitude first as GeoJSON requires.
        val point = Point.fromLngLat(longitude.toDouble(), latitude.toDouble())
        feature.set(Feature.fromGeometry(point, jsonObject))
    }
}
