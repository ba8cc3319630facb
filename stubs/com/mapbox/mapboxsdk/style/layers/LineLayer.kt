// Stand-in for the Mapbox Maps SDK v9 LineLayer (com.mapbox.mapboxsdk.style.layers): a layer over a source, properties as state.
package com.mapbox.mapboxsdk.style.layers

class LineLayer(layerId: String, sourceId: String) : Layer(layerId, sourceId) {

    fun withProperties(vararg properties: PropertyValue<*>): LineLayer {
        setProperties(*properties)
        return this
    }
}
