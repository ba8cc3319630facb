/*
 * Moshi's generated adapter maps the snake_case JSON keys of a ticketing settings object onto
 * these mutable fields.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The four flags are non-null Booleans, so a JSON null in any of them fails parsing; only infoText
 * accepts null.
 */
@JsonClass(generateAdapter = true)
data class Ticketing(
    @Json(name = "has_email")
    var hasEmail: Boolean,
    @Json(name = "has_phone_number")
    var hasPhoneNumber: Boolean,
    @Json(name = "phone_number_required")
    var phoneNumberRequired: Boolean,
    @Json(name = "has_profi")
    var hasProfi: Boolean,
    @Json(name = "info_text")
    var infoText: String?
)
