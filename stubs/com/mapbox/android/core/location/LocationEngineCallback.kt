// Stand-in for the Mapbox core LocationEngineCallback (com.mapbox.android.core.location): not served here.
package com.mapbox.android.core.location

interface LocationEngineCallback<in T> {
    fun onSuccess(result: T?)
    fun onFailure(exception: Exception)
}
