/*
 * Carries the reservation list payload: booking entries from "reservations_list" and plain tag
 * strings from "tags_list".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationListBody(
    @Json(name = "reservations_list")
    var reservationsList: List<ReservationBooking>?,
    @Json(name = "tags_list")
    var tagsList: List<String>?
)
