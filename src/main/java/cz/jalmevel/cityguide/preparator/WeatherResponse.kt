/*
 * Moshi model for a daily forecast list. Each Day holds a timestamp, day and night temperatures,
 * and a list of weather condition ids. Every field defaults to null, so missing keys parse without
 * error.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

/**
 * Denní předpověď počasí z OpenWeatherMap (forecast/daily)
 */
data class WeatherResponse(
    @Json(name = "list")
    val list: List<Day>? = null
) {
    /**
     * dt is the forecast time as Unix seconds, as OpenWeatherMap sends it.
     */
    data class Day(
        @Json(name = "dt")
        val dt: Long? = null,
        @Json(name = "temp")
        val temp: Temp? = null,
        @Json(name = "weather")
        val weather: List<Weather>? = null
    ) {
        data class Temp(
            @Json(name = "day")
            val day: Double? = null,
            @Json(name = "night")
            val night: Double? = null
        )

        /**
         * Only the condition id of each weather entry is read. Moshi skips the other keys.
         */
        data class Weather(
            @Json(name = "id")
            val id: Int? = null
        )
    }
}
