// Stand-in for the Mapbox Maps SDK v9 SymbolLayer (com.mapbox.mapboxsdk.style.layers): a layer over a source, properties as state.
package com.mapbox.mapboxsdk.style.layers

class SymbolLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {

    fun withProperties(vararg properties: PropertyValue<*>): SymbolLayer {
        setProperties(*properties)
        return this
    }
}
