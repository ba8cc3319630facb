package cz.jalmevel.cityguide.preparator

import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.et_kutils.livedata.NetworkLiveData

object LiveDataRepository {
    val networkLiveData : NetworkLiveData by lazy {
        createNetworkLiveData()
    }

    val locationLiveData : LocationLiveData by lazy {
        createLocationLiveData()
    }
}
