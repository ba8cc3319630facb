// Stand-in for the Mapbox core LocationEngineResult (com.mapbox.android.core.location): the locations a LocationEngine reports.
package com.mapbox.android.core.location

import android.location.Location

class LocationEngineResult private constructor(val locations: List<Location>) {

    val lastLocation: Location?
        get() = locations.lastOrNull()

    companion object {
        @JvmStatic
        fun create(location: Location?): LocationEngineResult = LocationEngineResult(listOfNotNull(location))
    }
}
