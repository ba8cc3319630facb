// Stand-in for the Mapbox Maps SDK v9 LocationComponentActivationOptions (com.mapbox.mapboxsdk.location): what the location component is activated with.
package com.mapbox.mapboxsdk.location

import android.content.Context
import com.mapbox.mapboxsdk.maps.Style

class LocationComponentActivationOptions private constructor(
    val context: Context,
    val style: Style,
    val locationComponentOptions: LocationComponentOptions?
) {

    /**
     * Only component options can be set; the SDK builder also takes a location engine.
     */
    class Builder internal constructor(private val context: Context, private val style: Style) {
        private var options: LocationComponentOptions? = null

        fun locationComponentOptions(options: LocationComponentOptions): Builder = apply { this.options = options }

        fun build(): LocationComponentActivationOptions = LocationComponentActivationOptions(context, style, options)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context, fullyLoadedMapStyle: Style): Builder = Builder(context, fullyLoadedMapStyle)
    }
}
