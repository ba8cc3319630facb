/*
 * Eshop settings, where has_custom_payment falls back to false when absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Eshop(
    @Json(name = "has_custom_payment")
    var hasCustomPayment: Boolean = false
)
