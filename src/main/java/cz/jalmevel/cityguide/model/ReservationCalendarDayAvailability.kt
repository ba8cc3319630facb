/*
 * Reports whether a calendar day is available and, as free text, why.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCalendarDayAvailability(
    @Json(name = "available") var available: Boolean?,
    @Json(name = "reason") var reason: String?,
)
