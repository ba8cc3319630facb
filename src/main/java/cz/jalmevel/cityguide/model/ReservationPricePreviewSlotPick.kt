/*
 * One slot pick for a preview request; only guid has a default, so date and times must be passed
 * explicitly.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewSlotPick(
    @Json(name = "guid") var guid: String? = null,
    @Json(name = "date") var date: String?,
    @Json(name = "start_at") var startAt: String?,
    @Json(name = "end_at") var endAt: String?,
)
