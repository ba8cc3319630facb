/*
 * Holds a reservation service's base URL and phone flag, and derives the days, terms and send
 * endpoints by appending fixed paths to baseUrl.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Reservation(@Json(name = "base_url") var baseUrl: String, @Json(name = "phone_required") var phoneRequired: Boolean) {
    fun daysUrl() = "$baseUrl/available_days"
    fun termsUrl() = "$baseUrl/available_terms"
    fun sendUrl() = "$baseUrl/reserve"
}
