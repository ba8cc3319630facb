/*
 * Validation part of a preview: a status string plus error messages, and both may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPricePreviewValidation(
    @Json(name = "status") var status: String?,
    @Json(name = "errors") var errors: List<String>?,
)
