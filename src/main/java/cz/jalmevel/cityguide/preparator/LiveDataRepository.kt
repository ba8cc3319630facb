/*
 * Holds one shared network-state LiveData and one location LiveData for the app. Each is created
 * on first access with the application context.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.livedata.NetworkLiveData

object LiveDataRepository {
    val networkLiveData : NetworkLiveData by lazy {
        NetworkLiveData(appContext)
    }

    val locationLiveData : LocationLiveData by lazy {
        LocationLiveData(appContext)
    }
}
