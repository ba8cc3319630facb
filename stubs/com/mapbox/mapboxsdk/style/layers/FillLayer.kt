// Stand-in for the Mapbox Maps SDK v9 FillLayer (com.mapbox.mapboxsdk.style.layers): a layer over a source, properties as state.
package com.mapbox.mapboxsdk.style.layers

class FillLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {

    fun withProperties(vararg properties: PropertyValue<*>): FillLayer {
        setProperties(*properties)
        return this
    }
}
