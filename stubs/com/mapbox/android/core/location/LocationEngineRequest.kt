// Stand-in for the Mapbox core LocationEngineRequest (com.mapbox.android.core.location): how often location updates are wanted.
package com.mapbox.android.core.location

class LocationEngineRequest private constructor(val interval: Long) {

    /**
     * Takes only the interval; the SDK builder also sets priority and displacement.
     */
    class Builder(private val interval: Long) {
        fun build(): LocationEngineRequest = LocationEngineRequest(interval)
    }
}
