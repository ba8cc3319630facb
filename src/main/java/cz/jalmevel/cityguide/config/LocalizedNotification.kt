/*
 * Moshi-mapped notification data: non-null lists of categories, day integers and location strings,
 * plus a nullable name.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json

data class LocalizedNotification(
    @Json(name = "categories") val categories: List<Category>,
    @Json(name = "dayRange") val dayRange: List<Int>,
    @Json(name = "locations") val locations: List<String>,
    @Json(name = "name") val name: String?
)
