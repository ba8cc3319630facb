package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * Moshi-mapped image record; every field is nullable and stays null when its JSON key is missing.
 */
data class Image(
    @Json(name = "content_type") var contentType: String?,
    @Json(name = "data") var data: String?,
    @Json(name = "url") var url: String?,
    @Json(name = "name") var name: String?
)
