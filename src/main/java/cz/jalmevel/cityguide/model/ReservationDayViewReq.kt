/*
 * Request for a day view, listing picked slots, organization and reservation id.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field defaults to null, so any subset may be set.
 */
@JsonClass(generateAdapter = true)
data class ReservationDayViewReq(
    @Json(name = "slot_picks") var slotPicks: List<ReservationPricePreviewSlotPick>? = null,
    @Json(name = "organization") var organization: String? = null,
    @Json(name = "reservation_id") var reservationId: String? = null,
)
