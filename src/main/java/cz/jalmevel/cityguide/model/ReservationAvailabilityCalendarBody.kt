/*
 * Holds the availability_calendar object as a map from string keys to per-day availability
 * entries.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationAvailabilityCalendarBody(
    @Json(name = "availability_calendar")
    var availabilityCalendar: Map<String, ReservationCalendarDayAvailability>?
)
