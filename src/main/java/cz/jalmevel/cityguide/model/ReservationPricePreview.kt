/*
 * Describes a price preview for a set of reservation slots: the tier shown, currency, slot count
 * and total minutes, the date range and multi-day flag, and the money figures with their breakdown
 * and validation result.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Subtotal, maxDayPrice and amount decode as strings, unlike the Double prices in
 * ReservationPrice, so callers must parse them before doing arithmetic; cappedByMaxDayPrice is
 * only read from JSON, never computed here.
 */
@JsonClass(generateAdapter = true)
data class ReservationPricePreview(
    @Json(name = "displayed_price_tier") var displayedPriceTier: ReservationPriceTier?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "slots") var slots: List<ReservationPricePreviewSlot>?,
    @Json(name = "slots_count") var slotsCount: Int?,
    @Json(name = "total_duration_minutes") var totalDurationMinutes: Int?,
    @Json(name = "date_from") var dateFrom: String?,
    @Json(name = "date_to") var dateTo: String?,
    @Json(name = "is_multi_day") var isMultiDay: Boolean?,
    @Json(name = "subtotal") var subtotal: String?,
    @Json(name = "reservation_id") var reservationId: String?,
    @Json(name = "max_day_price") var maxDayPrice: String?,
    @Json(name = "capped_by_max_day_price") var cappedByMaxDayPrice: Boolean?,
    @Json(name = "pricing_breakdown") var pricingBreakdown: List<ReservationPricePreviewBreakdown>?,
    @Json(name = "amount") var amount: String?,
    @Json(name = "validation") var validation: ReservationPricePreviewValidation?
)
