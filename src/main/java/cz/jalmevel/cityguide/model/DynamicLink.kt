/*
 * JSON shape of a dynamic link: per-platform package names, target URL and fallback URL.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All four fields are non-null without defaults, so the generated adapter throws when any key is
 * missing or null.
 */
@JsonClass(generateAdapter = true)
data class DynamicLink(
    @Json(name = "android_package")
    var androidPackage: String,
    @Json(name = "fallback_url")
    var fallbackUrl: String,
    @Json(name = "ios_package")
    var iosPackage: String,
    @Json(name = "url")
    var url: String
)
