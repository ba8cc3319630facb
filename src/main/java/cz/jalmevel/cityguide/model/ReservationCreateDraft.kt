/*
 * Models the reservation data that a create request nests under its reservation key, and is
 * serialized by Moshi.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Each property is nullable, so a JSON null for any key maps to null instead of failing, and
 * snake_case keys map to camelCase properties.
 */
@JsonClass(generateAdapter = true)
data class ReservationCreateDraft(
    @Json(name = "reservation_venue_id") var reservationVenueId: String?,
    @Json(name = "reservation_term_id") var reservationTermId: String?,
    @Json(name = "slot_picks") var slotPicks: List<ReservationPricePreviewSlotPick>?,
    @Json(name = "contact_snapshot") var contactSnapshot: ReservationCreateContactSnapshot?,
    @Json(name = "terms_accepted_at") var termsAcceptedAt: String?,
    @Json(name = "note") var note: String?,
)
