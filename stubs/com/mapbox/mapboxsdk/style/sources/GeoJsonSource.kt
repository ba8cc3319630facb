// Stand-in for the Mapbox Maps SDK v9 GeoJsonSource (com.mapbox.mapboxsdk.style.sources): holds its GeoJSON features (geojson is the real library).
package com.mapbox.mapboxsdk.style.sources

import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Geometry

class GeoJsonSource(id: String) : Source(id) {

    private var features: List<Feature> = emptyList()

    constructor(id: String, features: FeatureCollection?) : this(id) {
        setGeoJson(features)
    }

    constructor(id: String, geometry: Geometry?) : this(id) {
        setGeoJson(geometry)
    }

    fun setGeoJson(features: FeatureCollection?) {
        this.features = features?.features()?.toList() ?: emptyList()
    }

    fun setGeoJson(geometry: Geometry?) {
        this.features = geometry?.let { listOf(Feature.fromGeometry(it)) } ?: emptyList()
    }

    /** The features the source holds now. */
    fun features(): List<Feature> = features
}
