/*
 * Builds a Mapbox point Feature for one ticket when it is called with longitude and latitude. It
 * tags the properties with the ticket id under the fragment's PROPERTY_GUID and stores the result
 * in the shared AtomicReference, where the caller reads it back.
 */
package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import cz.jalmevel.et_kutils.tickets.Ticket
import java.util.concurrent.atomic.AtomicReference

internal class TicketProfiMapFragmentBasicFeatureBuilder(
    private val jsonObject: JsonObject,
    private val fragment: TicketProfiMapFragment,
    private val item: Ticket,
    private val feature: AtomicReference<Feature?>
) : (Double, Double) -> Unit {
    override fun invoke(lon: Double, lat: Double) {
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.id)
        // Point.fromLngLat takes longitude first, which matches invoke's parameter order.
        val point = Point.fromLngLat(lon, lat)
        feature.set(Feature.fromGeometry(
            point, jsonObject
        ))
    }
}
