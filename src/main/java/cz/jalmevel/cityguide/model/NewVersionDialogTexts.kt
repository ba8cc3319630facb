/*
 * Carries the texts for a new-version dialog: title, body, the two link labels and the
 * per-platform update strings. Every field defaults to null, so an instance can be built with no
 * arguments.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NewVersionDialogTexts(
    @Json(name = "android_update") var androidUpdate: String? = null,
    @Json(name = "iOS_update") var iOSUpdate: String? = null,
    @Json(name = "text") var text: String? = null,
    @Json(name = "title") var title: String? = null,
    @Json(name = "update_later_text") var updateLaterText: String? = null,
    @Json(name = "update_link_text") var updateLinkText: String? = null
)
