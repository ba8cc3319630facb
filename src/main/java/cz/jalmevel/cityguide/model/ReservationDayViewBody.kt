/*
 * Carries a day-view response payload: venue, rules and price info, the day views, price
 * validation, a price string, and the reservation with its hold phase and expiry.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Hold expiry stays a raw String here, unlike the Date fields of ReservationDayView.
 */
@JsonClass(generateAdapter = true)
data class ReservationDayViewBody(
    @Json(name = "venue_id") var venueId: String?,
    @Json(name = "rules_info") var rulesInfo: ReservationRule?,
    @Json(name = "price_info") var priceInfo: ReservationPrice?,
    @Json(name = "day_view") var dayView: List<ReservationDayView>?,
    @Json(name = "validation") var validation: ReservationPricePreviewValidation?,
    @Json(name = "price") var price: String?,
    @Json(name = "reservation_id") var reservationId: String?,
    @Json(name = "hold_phase") var holdPhase: String?,
    @Json(name = "hold_expires_at") var holdExpiresAt: String?,
    @Json(name = "reservation") var reservation: ReservationBooking?,
)
