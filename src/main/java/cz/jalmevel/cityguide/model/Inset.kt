/*
 * Four integer insets read by a Moshi-generated adapter. Any side missing from the JSON keeps its
 * default of 0.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Inset(
    @Json(name = "left") var left: Int = 0,
    @Json(name = "right") var right: Int = 0,
    @Json(name = "top") var top: Int = 0,
    @Json(name = "bottom") var bottom: Int = 0
)
