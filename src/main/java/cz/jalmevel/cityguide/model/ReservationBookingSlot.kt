/*
 * Carries one booking slot of a reservation: start and end kept as raw strings rather than dates,
 * an amount with its currency, and the reservation state.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationBookingSlot(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_id") var reservationId: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
    @Json(name = "amount") var amount: Double?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "reservation_state") var reservationState: String?,
)
