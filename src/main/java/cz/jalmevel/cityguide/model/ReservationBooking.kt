/*
 * Holds one reservation booking as decoded from JSON with Moshi, each property bound to its
 * snake_case key by its Json annotation. Every property is a nullable var, so a decoded booking
 * can be changed in place, and data-class equality compares all of them. Dates, timestamps, state,
 * hold phase and channel stay raw strings, and prices stay Doubles, so any parsing or rounding
 * happens wherever they are read. Only reservationVenueId has a default, so it is the one argument
 * a Kotlin caller may omit.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generateAdapter flag has Moshi's code generator build a typed adapter for this class at
 * compile time, so decoding does not depend on reflection.
 */
@JsonClass(generateAdapter = true)
data class ReservationBooking(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_venue") var reservationVenue: ReservationVenue?,
    @Json(name = "user") var user: ReservationPerson?,
    @Json(name = "nia_user") var niaUser: ReservationPerson?,
    @Json(name = "organization") var organization: ReservationOrganization?,
    @Json(name = "reservation_term") var reservationTerm: ReservationTerm?,
    @Json(name = "date_from") var dateFrom: String?,
    @Json(name = "date_to") var dateTo: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
    @Json(name = "total_duration_minutes") var totalDurationMinutes: Int?,
    @Json(name = "state") var state: String?,
    @Json(name = "hold_phase") var holdPhase: String?,
    @Json(name = "hold_expires_at") var holdExpiresAt: String?,
    @Json(name = "price") var price: Double?,
    @Json(name = "subtotal") var subtotal: Double?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "price_tier_applied") var priceTierApplied: ReservationPriceTier?,
    @Json(name = "capped_by_max_day_price") var cappedByMaxDayPrice: Boolean?,
    @Json(name = "terms_accepted_at") var termsAcceptedAt: String?,
    @Json(name = "note") var note: String?,
    @Json(name = "contact_snapshot") var contactSnapshot: ReservationContactSnapshot?,
    @Json(name = "rules_snapshot") var rulesSnapshot: ReservationRule?,
    @Json(name = "cancellation_reason") var cancellationReason: String?,
    @Json(name = "cancelled_at") var cancelledAt: String?,
    @Json(name = "cancelled_by") var cancelledBy: ReservationPerson?,
    @Json(name = "channel") var channel: String?,
    @Json(name = "tag") var tag: String?,
    @Json(name = "payments") var payments: List<ReservationPayment>?,
    @Json(name = "reservation_slots") var reservationSlots: List<ReservationBookingSlot>?,
    @Json(name = "created") var created: String?,
    @Json(name = "last_modified") var lastModified: String?,
    @Json(name = "reservation_venue_id") var reservationVenueId: String? = null
)
