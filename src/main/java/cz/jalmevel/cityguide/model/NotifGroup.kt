/*
 * One notification group with its items; groupWithCheck has no @Json name, so its property name is
 * its key and it defaults to false when absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifGroup(

    @Json(name = "foldable")
    var foldable: Boolean?,

    @Json(name = "header_type")
    var headerType: String?,

    @Json(name = "notif_items")
    var notifItems: List<NotifItem>?,

    @Json(name = "title")
    var title: String?,

    var groupWithCheck: Boolean = false
)
