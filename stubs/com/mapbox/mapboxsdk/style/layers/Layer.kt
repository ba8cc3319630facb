// Stand-in for the Mapbox Maps SDK v9 Layer (com.mapbox.mapboxsdk.style.layers): a style layer keeps its source and properties as state.
package com.mapbox.mapboxsdk.style.layers

abstract class Layer(val id: String, val sourceId: String?) {

    private val properties = LinkedHashMap<String, PropertyValue<*>>()

    fun setProperties(vararg properties: PropertyValue<*>) {
        properties.forEach { this.properties[it.name] = it }
    }

    /** The property set under [name], or null. */
    fun getProperty(name: String): PropertyValue<*>? = properties[name]

    val visibility: PropertyValue<String>
        get() = PropertyValue(PropertyFactory.VISIBILITY, getProperty(PropertyFactory.VISIBILITY)?.value as? String ?: Property.VISIBLE)
}
