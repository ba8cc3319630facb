/*
 * Records one point of interest for an item. It stores the position as the last marker, widens the
 * shared bounds builder and increments a counter. It then writes the item's title, guid, subtitle
 * and thumbnail into the JSON properties and appends a GeoJSON feature. Every piece of state it
 * changes is passed in, so repeated calls accumulate in the caller's objects.
 */
package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.TextMaker
import java.util.concurrent.atomic.AtomicReference

internal class SectionMapFragmentOldAddPoi(
    private val lastMarker: AtomicReference<LatLng?>,
    private val zoomBox: LatLngBounds.Builder,
    private val cnt: AtomicReference<Int?>,
    private val jsonObject: JsonObject,
    private val fragment: SectionMapFragmentOld,
    private val item: ItemFull,
    private val iconUrl: String,
    private val pois: ArrayList<Feature>
) : Function2<Float, Float, Boolean> {

    /**
     * Unlike the path point helper, this takes longitude first.
     */
    override operator fun invoke(f_longtitude: Float, f_latitude: Float): Boolean {
        lastMarker.set(LatLng(f_latitude.toDouble(), f_longtitude.toDouble()))
        zoomBox.include(lastMarker.get()!!)
        // A null counter counts as zero, so the first call sets it to 1.
        cnt.set((cnt.get() ?: 0) + 1)
        // Each call writes into the one JsonObject given at construction, replacing the previous
        // item's values.
        jsonObject.addProperty(fragment.PROPERTY_TITLE, item.title)
        jsonObject.addProperty(fragment.PROPERTY_GUID, item.guid.toString())
        jsonObject.addProperty(fragment.PROPERTY_TEXT, TextMaker.subtitle(item))
        // When the item has no thumbnail path, a value built from iconUrl is stored instead.
        jsonObject.addProperty(
            fragment.PROPERTY_THUMB_IMAGE, item.thumbnailPath?.value ?: "xxx_$iconUrl"
        )
        return pois.add(
            Feature.fromGeometry(
                Point.fromLngLat(
                    f_longtitude.toDouble(), f_latitude.toDouble()
                ), jsonObject
            )
        )
    }
}
