/*
 * Holds report-service settings, decoded by a generated Moshi adapter that keeps these defaults
 * for absent keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class OldTicketing {
    @Json(name = "base_url")
    var baseUrl: String = "www.reports.example"

    @Json(name = "has_email")
    var hasEmail: Boolean = false

    @Json(name = "categories")
    var categories: List<String> = emptyList()

    @Json(name = "ask_picked_location")
    var askPickedLocation: Boolean = false

    fun listUrl() = "$baseUrl/my_defects"

    fun sendUrl() = "$baseUrl/send_report"
}
