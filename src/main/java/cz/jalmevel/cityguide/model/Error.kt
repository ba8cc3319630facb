/*
 * Title and message pair read from an error JSON body.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class Error(
    @Json(name = "msg")
    val msg: String?,
    @Json(name = "title")
    val title: String?
)
