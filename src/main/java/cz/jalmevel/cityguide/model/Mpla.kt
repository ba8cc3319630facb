/*
 * Decodes a base URL and token; both are non-null, so Moshi's generated adapter rejects JSON
 * missing either key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Mpla(
    @Json(name = "base_url") var baseUrl: String,
    @Json(name = "token") var token: String
)
