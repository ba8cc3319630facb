/*
 * Describes one day of reservation availability for Moshi parsing: whether it is bookable, the
 * reason if not, the latest date, and that day's hours, blackouts, occupied slots and pickable
 * cells.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Only unavailableReason has a default, so an absent key yields UNKNOWN.
 */
@JsonClass(generateAdapter = true)
data class ReservationDayView(
    @Json(name = "date") var date: Date?,
    @Json(name = "available") var available: Boolean?,
    @Json(name = "unavailable_reason") var unavailableReason: ReservationUnavailableReason = ReservationUnavailableReason.UNKNOWN,
    @Json(name = "max_date") var maxDate: Date?,
    @Json(name = "opening_hours") var openingHours: List<ReservationAvailability>?,
    @Json(name = "blackouts") var blackouts: List<ReservationBlackout>?,
    @Json(name = "occupied_slots") var occupiedSlots: List<ReservationOccupiedSlot>?,
    @Json(name = "pickable_cells") var pickableCells: List<ReservationPickableCell>?,
)
