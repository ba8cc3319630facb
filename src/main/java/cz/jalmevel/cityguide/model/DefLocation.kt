package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * define location for app as default show
 */
@JsonClass(generateAdapter = true)
data class DefLocation(
        @Json(name = "lat") var lat: Double,
        @Json(name = "lon") var lon: Double)
