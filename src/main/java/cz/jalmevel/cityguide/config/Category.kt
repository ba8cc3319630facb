/*
 * Moshi maps the snake_case JSON keys to these properties; bit_index and default_value may be
 * absent.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json

data class Category(
    @Json(name = "id") val id: String?,
    @Json(name = "name") val name: String?,
    @Json(name = "bit_index") val bitIndex: Int? = null,
    @Json(name = "default_value") val defaultValue: Boolean = true
)
