/*
 * Requests weather for one coordinate pair from weatherInstance as a network-only resource,
 * passing lat, lon and c.weatherAppId.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.WeatherResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource

class LoadWeatherResource(private val lat: Double, private val lon: Double): NetworkOnlyResource<WeatherResponse>() {
    override fun createCall(): LiveData<ApiResponse<WeatherResponse>> {
        // Named arguments keep lat and lon from being swapped, since both are Double.
        return CityguideClient.weatherInstance.weather(lat = lat, lon = lon, appId = c.weatherAppId)
    }

}
