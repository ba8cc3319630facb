/*
 * Device registration record for Moshi, binding snake_case JSON keys to camelCase properties
 * through @Json names.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable with no default, so the generated adapter accepts JSON in which any
 * key is missing or null. configVersion is typed Any?, so it holds whatever JSON value arrives,
 * such as a number, string or map.
 */
@JsonClass(generateAdapter = true)
data class DeviceInfo(
    @Json(name = "application")
    var application: String?,
    @Json(name = "application_version")
    var applicationVersion: String?,
    @Json(name = "config_version")
    var configVersion: Any?,
    @Json(name = "created")
    var created: String?,
    @Json(name = "device_id")
    var deviceId: String?,
    @Json(name = "id")
    var id: String?,
    @Json(name = "instance_id")
    var instanceId: String?,
    @Json(name = "language")
    var language: String?,
    @Json(name = "last_modified")
    var lastModified: String?,
    @Json(name = "name")
    var name: String?,
    @Json(name = "notif_groups")
    var notifGroups: List<NotifGroup>?,
    @Json(name = "owner_id")
    var ownerId: String?,
    @Json(name = "platform")
    var platform: String?,
    @Json(name = "token")
    var token: String?,
    @Json(name = "topics")
    var topics: List<String>?
)
