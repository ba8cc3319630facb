/*
 * Response envelope whose body key holds the availability calendar; body may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationAvailabilityCalendarRes(
    @Json(name = "body")
    var body: ReservationAvailabilityCalendarBody?
)
