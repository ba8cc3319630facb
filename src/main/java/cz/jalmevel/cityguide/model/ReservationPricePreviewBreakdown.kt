/*
 * One day of a price preview, read from JSON by a generated Moshi adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewBreakdown(
    @Json(name = "day") var day: String?,
    @Json(name = "cells_count") var cellsCount: Int?,
    @Json(name = "subtotal") var subtotal: String?,
    @Json(name = "total_day") var totalDay: String?,
    @Json(name = "capped") var capped: Boolean?,
)
