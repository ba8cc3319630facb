// Stand-in for the Mapbox Maps SDK v9 LocationComponentOptions (com.mapbox.mapboxsdk.location): the look of the location puck (nothing is drawn here).
package com.mapbox.mapboxsdk.location

import android.content.Context

class LocationComponentOptions private constructor() {

    /**
     * Has none of the SDK builder's setters for the puck's look.
     */
    class Builder internal constructor() {
        fun build(): LocationComponentOptions = LocationComponentOptions()
    }

    companion object {
        @JvmStatic
        fun builder(context: Context): Builder = Builder()
    }
}
