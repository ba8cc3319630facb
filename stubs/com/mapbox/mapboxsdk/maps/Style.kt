// Stand-in for the Mapbox Maps SDK v9 Style (com.mapbox.mapboxsdk.maps): keeps the style's sources, layers and images as plain state.
package com.mapbox.mapboxsdk.maps

import android.graphics.Bitmap
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.sources.Source
import org.json.JSONArray
import org.json.JSONObject

class Style internal constructor(private val builder: Builder, private val mapboxMap: MapboxMap) {

    private val sources = LinkedHashMap<String, Source>()
    private val layerList = ArrayList<Layer>()
    private val images = HashMap<String, Bitmap>()

    /** True once the map has loaded the style; sources, layers and images can then be added. */
    var isFullyLoaded: Boolean = false
        internal set

    val uri: String
        get() = builder.styleUri ?: ""

    /** The style as JSON: the map's current center and zoom, the source ids and the layers in drawing order. */
    val json: String
        get() {
            val camera = mapboxMap.cameraPosition
            val target = camera.target
            return JSONObject().apply {
                put("version", 8)
                put("name", uri)
                if (target != null) {
                    put("center", JSONArray().put(target.longitude).put(target.latitude))
                }
                put("zoom", camera.zoom)
                // This stub writes sources as empty objects and layers as id and source only; the
                // SDK gives the full style JSON.
                put("sources", JSONObject().apply { sources.keys.forEach { put(it, JSONObject()) } })
                put("layers", JSONArray().apply {
                    layerList.forEach { layer ->
                        put(JSONObject().apply {
                            put("id", layer.id)
                            layer.sourceId?.let { put("source", it) }
                        })
                    }
                })
            }.toString()
        }

    fun addSource(source: Source) {
        if (sources.containsKey(source.id)) {
            throw IllegalStateException("Source ${source.id} already exists")
        }
        sources[source.id] = source
    }

    fun getSource(id: String): Source? = sources[id]

    fun addLayer(layer: Layer) {
        if (getLayer(layer.id) != null) {
            throw IllegalStateException("Layer ${layer.id} already exists")
        }
        layerList.add(layer)
    }

    /** Adds the layer under the layer [below]; on top when there is no such layer. */
    fun addLayerBelow(layer: Layer, below: String) {
        if (getLayer(layer.id) != null) {
            throw IllegalStateException("Layer ${layer.id} already exists")
        }
        val index = layerList.indexOfFirst { it.id == below }
        if (index < 0) {
            layerList.add(layer)
        } else {
            layerList.add(index, layer)
        }
    }

    fun getLayer(id: String): Layer? = layerList.firstOrNull { it.id == id }

    fun addImage(name: String, image: Bitmap) {
        images[name] = image
    }

    fun getImage(id: String): Bitmap? = images[id]

    /** The layers in drawing order, bottom first. */
    internal val layers: List<Layer>
        get() = layerList

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    class Builder {
        internal var styleUri: String? = null
            private set

        fun fromUri(uri: String): Builder = apply { styleUri = uri }
    }

}
