/*
 * One priced time slot in a preview, with its date, start and end times, length in minutes, and
 * amount as a string.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewSlot(
    @Json(name = "date") var date: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
    @Json(name = "duration_minutes") var durationMinutes: Int?,
    @Json(name = "amount") var amount: String?,
)
