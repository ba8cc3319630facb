/*
 * Moshi-serialized body pairing a current and a previous instance id with a name, all nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationUpdateReq(
    @Json(name = "instance_id") var instanceId: String?,
    @Json(name = "instance_id_old") var instanceIdOld: String?,
    @Json(name = "name") var name: String?
)
