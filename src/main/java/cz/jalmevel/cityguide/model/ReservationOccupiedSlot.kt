/*
 * Maps one occupied time slot from JSON: its own id, the owning reservation id, start and end
 * times, an amount with its currency, and the reservation state string.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ReservationOccupiedSlot(
    @Json(name = "id")
    var id: String?,
    @Json(name = "reservation_id")
    var reservationId: String?,
    @Json(name = "start_at")
    var startAt: Date?,
    @Json(name = "end_at")
    var endAt: Date?,
    @Json(name = "amount")
    var amount: Double?,
    @Json(name = "currency")
    var currency: String?,
    @Json(name = "reservation_state")
    var reservationState: String?
)
