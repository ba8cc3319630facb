/*
 * Wraps LoadWeatherResource so that a caller gets weather for a coordinate pair as LiveData of
 * Resource, with a new resource for each call.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.WeatherResponse
import cz.jalmevel.et_kutils.network.vo.Resource

class WeatherRepository {
    fun loadWeather(lat: Double, lon: Double): LiveData<Resource<WeatherResponse>> {
        return LoadWeatherResource(lat, lon).asLiveData()
    }
}
