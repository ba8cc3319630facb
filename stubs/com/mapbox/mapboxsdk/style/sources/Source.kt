// Stand-in for the Mapbox Maps SDK v9 Source (com.mapbox.mapboxsdk.style.sources): a style source known by its id.
package com.mapbox.mapboxsdk.style.sources

abstract class Source(val id: String)
