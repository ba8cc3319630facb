/*
 * Wraps the "notif_groups" list, which is null when that key is absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifBody(

    @Json(name = "notif_groups")
    var notifGroups: List<NotifGroup>?
)
