// Stand-in for the Mapbox annotation plugin's SymbolOptions (com.mapbox.mapboxsdk.plugins.annotation): what a Symbol is created with.
package com.mapbox.mapboxsdk.plugins.annotation

import com.mapbox.mapboxsdk.geometry.LatLng

class SymbolOptions {
    private var latLng: LatLng? = null
    private var iconImage: String? = null
    private var iconAnchor: String? = null
    private var draggable: Boolean = false

    fun withLatLng(latLng: LatLng?): SymbolOptions = apply { this.latLng = latLng }
    fun withIconImage(iconImage: String?): SymbolOptions = apply { this.iconImage = iconImage }
    fun withIconAnchor(iconAnchor: String?): SymbolOptions = apply { this.iconAnchor = iconAnchor }
    fun withDraggable(draggable: Boolean): SymbolOptions = apply { this.draggable = draggable }

    internal fun build(id: Long): Symbol {
        val position = latLng ?: throw RuntimeException("geometry field is required")
        return Symbol(id, position, iconImage, iconAnchor, draggable)
    }
}
