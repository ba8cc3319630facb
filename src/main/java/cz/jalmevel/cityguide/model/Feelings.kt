/*
 * Moshi-generated adapter reads this configuration; base_url must be present, while login_required
 * and has_photos fall back to false when the keys are absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Feelings (
        @Json(name = "base_url")
        var baseUrl: String,
        @Json(name = "login_required")
        var login_required: Boolean = false,
        @Json(name = "has_photos")
        var hasPhotos: Boolean = false
)
