// Stand-in for the Mapbox Maps SDK v9 PropertyValue (com.mapbox.mapboxsdk.style.layers): a layer property's name and value.
package com.mapbox.mapboxsdk.style.layers

open class PropertyValue<T>(@JvmField val name: String, @JvmField val value: T?) {
    override fun toString(): String = "$name: $value"
}
