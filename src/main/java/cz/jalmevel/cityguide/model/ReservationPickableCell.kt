/*
 * Decodes one venue time cell from JSON, joining its timing with whether it can be picked and what
 * it costs.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only unavailableReason is non-null: UNKNOWN fills in when the key is absent, but an explicit
 * JSON null makes Moshi throw.
 */
@JsonClass(generateAdapter = true)
data class ReservationPickableCell(

    @Json(name = "guid")
    var guid: String?,

    @Json(name = "venue_id")
    var venueId: String?,

    @Json(name = "date")
    var date: String?,

    @Json(name = "start_at")
    var startAt: String?,

    @Json(name = "end_at")
    var endAt: String?,

    @Json(name = "duration_minutes")
    var durationMinutes: Int?,

    @Json(name = "is_pickable")
    var isPickable: Boolean?,

    @Json(name = "is_selected")
    var isSelected: Boolean?,

    @Json(name = "unavailable_reason")
    var unavailableReason: ReservationUnavailableReason = ReservationUnavailableReason.UNKNOWN,

    @Json(name = "price")
    var price: String?,

    @Json(name = "amount")
    var amount: String?

)
