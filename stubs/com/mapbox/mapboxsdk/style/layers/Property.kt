// Stand-in for the Mapbox Maps SDK v9 Property constants (com.mapbox.mapboxsdk.style.layers): the values the code sets.
package com.mapbox.mapboxsdk.style.layers

object Property {
    const val VISIBLE = "visible"
    const val NONE = "none"
    const val ICON_ANCHOR_CENTER = "center"
    const val ICON_ANCHOR_BOTTOM = "bottom"
    const val ICON_ROTATION_ALIGNMENT_VIEWPORT = "viewport"
}
