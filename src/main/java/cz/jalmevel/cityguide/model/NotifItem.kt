/*
 * One notification setting keyed by topic, with a title and two nullable flags read from "value"
 * and "default_val".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifItem(

    @Json(name = "default_val")
    var defaultVal: Boolean?,

    @Json(name = "title")
    var title: String?,

    @Json(name = "topic")
    var topic: String?,

    @Json(name = "value")
    var value: Boolean?
)
