package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import cz.jalmevel.et_kutils.network.vo.Resource

object MapRepository {

    fun style(url : String) : LiveData<Resource<String>> {
        return styleFlow(url).asLiveData()
    }

    fun geojson(url : String) : LiveData<Resource<String>> {
        return geojsonFlow(url).asLiveData()
    }
}
