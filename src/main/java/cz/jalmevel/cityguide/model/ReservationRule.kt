/*
 * Carries a reservation rule set, linked to its venue by reservationVenueId, decoded from
 * snake_case JSON keys into camelCase properties by a Moshi-generated adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * No property has a default and all are nullable, so a missing key becomes null rather than a
 * parse failure, and callers must choose their own fallbacks. Units live only in the key names:
 * minutes, hours or days. Moshi has no built-in java.util.Date adapter, so the Moshi instance must
 * have one registered for created and lastModified.
 */
@JsonClass(generateAdapter = true)
data class ReservationRule(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_venue_id") var reservationVenueId: String?,
    @Json(name = "step_minutes") var stepMinutes: Int?,
    @Json(name = "min_duration_minutes") var minDurationMinutes: Int?,
    @Json(name = "max_duration_minutes") var maxDurationMinutes: Int?,
    @Json(name = "max_slots_per_reservation") var maxSlotsPerReservation: Int?,
    @Json(name = "min_lead_time_hours") var minLeadTimeHours: Int?,
    @Json(name = "max_horizon_days") var maxHorizonDays: Int?,
    @Json(name = "cancellation_deadline_hours") var cancellationDeadlineHours: Int?,
    @Json(name = "lock_strategy") var lockStrategy: String?,
    @Json(name = "preview_timeout_minutes") var previewTimeoutMinutes: Int?,
    @Json(name = "payment_timeout_minutes") var paymentTimeoutMinutes: Int?,
    @Json(name = "allow_multi_day") var allowMultiDay: Boolean?,
    @Json(name = "max_consecutive_days") var maxConsecutiveDays: Int?,
    @Json(name = "enforce_contiguous") var enforceContiguous: Boolean?,
    @Json(name = "enforce_continuous_day") var enforceContinuousDay: Boolean?,
    @Json(name = "enforce_continuous_multiday") var enforceContinuousMultiday: Boolean?,
    @Json(name = "created") var created: Date?,
    @Json(name = "last_modified") var lastModified: Date?,
)
