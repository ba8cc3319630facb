// Stand-in for the Mapbox annotation plugin's SymbolManager (com.mapbox.mapboxsdk.plugins.annotation): keeps the symbols and shows them to the style as a GeoJSON source with a symbol layer.
package com.mapbox.mapboxsdk.plugins.annotation

import androidx.collection.LongSparseArray
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * Unlike the plugin, this stub registers no click or drag handling on the map, so draggable
 * symbols cannot be dragged and no annotation click listeners exist.
 */
class SymbolManager(mapView: MapView, mapboxMap: MapboxMap, style: Style) {

    private var nextId = 0L
    private val source = GeoJsonSource(SOURCE_ID + managerCount)
    private val layer = SymbolLayer(LAYER_ID + managerCount++, source.id)

    /** The symbols by id. */
    val annotations = LongSparseArray<Symbol>()

    var iconAllowOverlap: Boolean? = null
        @JvmName("iconAllowOverlapValue") get
        @JvmName("iconAllowOverlapValue") set(value) {
            field = value
            value?.let { layer.setProperties(PropertyFactory.iconAllowOverlap(it)) }
        }

    var iconRotationAlignment: String? = null
        set(value) {
            field = value
            value?.let { layer.setProperties(PropertyValue("icon-rotation-alignment", it)) }
        }

    init {
        layer.setProperties(PropertyFactory.iconImage(Expression.get(PROPERTY_ICON_IMAGE)))
        style.addSource(source)
        style.addLayer(layer)
    }

    fun setIconAllowOverlap(value: Boolean?) {
        iconAllowOverlap = value
    }

    fun setIconTranslate(value: Array<Float>) {
        layer.setProperties(PropertyValue("icon-translate", value))
    }

    fun create(options: SymbolOptions): Symbol {
        val symbol = options.build(nextId++)
        annotations.put(symbol.id, symbol)
        updateSource()
        return symbol
    }

    fun deleteAll() {
        annotations.clear()
        updateSource()
    }

    private fun updateSource() {
        val features = ArrayList<Feature>()
        for (i in 0 until annotations.size()) {
            val symbol = annotations.valueAt(i)
            val properties = JsonObject().apply {
                // Only the id, icon image and anchor reach the feature, so a symbol's draggable
                // flag has no effect on the map here.
                addProperty(PROPERTY_ID, symbol.id)
                addProperty(PROPERTY_ICON_IMAGE, symbol.iconImage)
                addProperty(PROPERTY_ICON_ANCHOR, symbol.iconAnchor)
            }
            features.add(Feature.fromGeometry(Point.fromLngLat(symbol.latLng.longitude, symbol.latLng.latitude), properties))
        }
        source.setGeoJson(FeatureCollection.fromFeatures(features))
    }

    private companion object {
        const val SOURCE_ID = "mapbox-android-symbol-source-"
        const val LAYER_ID = "mapbox-android-symbol-layer-"
        const val PROPERTY_ID = "id"
        const val PROPERTY_ICON_IMAGE = "icon-image"
        const val PROPERTY_ICON_ANCHOR = "icon-anchor"
        var managerCount = 0
    }
}
