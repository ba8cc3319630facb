/*
 * Wraps a ReservationPricePreview under the price_preview key; a missing key decodes as null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewBody(
    @Json(name = "price_preview") var pricePreview: ReservationPricePreview?
)
