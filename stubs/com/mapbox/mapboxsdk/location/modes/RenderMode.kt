// Stand-in for the Mapbox Maps SDK v9 RenderMode (com.mapbox.mapboxsdk.location.modes): how the user location is drawn.
package com.mapbox.mapboxsdk.location.modes

object RenderMode {
    const val COMPASS = 4
}
