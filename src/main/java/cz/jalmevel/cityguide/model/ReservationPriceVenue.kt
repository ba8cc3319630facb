/*
 * Holds a venue decoded from JSON by a Moshi-generated adapter; every property is nullable, so
 * absent keys decode to null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPriceVenue(
    @Json(name = "id") var id: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "venue_type") var venueType: ReservationVenueType?,
    @Json(name = "status") var status: String?,
)
