/*
 * Carries a blackout's date range, reason, text blocks and created and last-modified timestamps,
 * mapped to snake_case JSON keys by a Moshi-generated adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

@JsonClass(generateAdapter = true)
data class ReservationBlackout(
    @Json(name = "id") var id: String?,
    @Json(name = "date_from") var dateFrom: Date?,
    @Json(name = "date_to") var dateTo: Date?,
    @Json(name = "reason") var reason: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
    @Json(name = "created") var created: Date?,
    @Json(name = "last_modified") var lastModified: Date?,
)
