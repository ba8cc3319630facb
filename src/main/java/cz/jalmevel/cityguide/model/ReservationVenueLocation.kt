/*
 * Venue coordinates and place name parsed by a Moshi-generated adapter. All three are nullable, so
 * missing keys give null rather than an error.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationVenueLocation(
    @Json(name = "latitude") var latitude: Double?,
    @Json(name = "longitude") var longitude: Double?,
    @Json(name = "place") var place: String?
)
