/*
 * One selectable option decoded from JSON; the prices stay strings, and from and to are Dates.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

import java.util.Date

/**
 * Moshi has no built-in Date adapter, so decoding from and to needs one registered.
 */
data class MplaItem(
    @Json(name = "computedPrice") var computedPrice: String?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "from") var from: Date?,
    @Json(name = "important") var important: Boolean?,
    @Json(name = "index") var index: Int?,
    @Json(name = "label") var label: String?,
    @Json(name = "message") var message: String?,
    @Json(name = "preselect") var preselect: Boolean?,
    @Json(name = "price") var price: String?,
    @Json(name = "to") var to: Date?
)
