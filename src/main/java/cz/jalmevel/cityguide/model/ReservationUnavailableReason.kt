/*
 * Reasons a reservation slot can be unavailable, each constant bound by @Json to the exact
 * snake_case string sent in the JSON.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class ReservationUnavailableReason {
    @Json(name = "max_horizon_exceeded")
    MAX_HORIZON_EXCEEDED,

    @Json(name = "fully_occupied")
    FULLY_OCCUPIED,

    @Json(name = "closed")
    CLOSED,

    @Json(name = "blackout")
    BLACKOUT,

    @Json(name = "occupied")
    OCCUPIED,

    @Json(name = "reserving")
    RESERVING,

    @Json(name = "reserving_preview")
    RESERVING_PREVIEW,

    @Json(name = "reserving_payment")
    RESERVING_PAYMENT,

    @Json(name = "pending_preview")
    PENDING_PREVIEW,

    @Json(name = "pending_payment")
    PENDING_PAYMENT,

    @Json(name = "preview")
    PREVIEW,

    @Json(name = "payment")
    PAYMENT,

    @Json(name = "lead_time")
    LEAD_TIME,

    /**
     * Only the literal "unknown" maps here; a string with no matching entry makes Moshi's standard
     * enum adapter throw instead of falling back to this constant.
     */
    @Json(name = "unknown")
    UNKNOWN
}
