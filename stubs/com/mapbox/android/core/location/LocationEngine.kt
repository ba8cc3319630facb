// Stand-in for the Mapbox core LocationEngine (com.mapbox.android.core.location): not served here.
package com.mapbox.android.core.location

import android.os.Looper

interface LocationEngine {
    fun getLastLocation(callback: LocationEngineCallback<LocationEngineResult>)

    fun requestLocationUpdates(request: LocationEngineRequest, callback: LocationEngineCallback<LocationEngineResult>, looper: Looper?)

    fun removeLocationUpdates(callback: LocationEngineCallback<LocationEngineResult>)
}
