/*
 * Holds the "device_info" object as DeviceInfo, null when the key is absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotifResponseBody(

    @Json(name = "device_info")
    var deviceInfo: DeviceInfo?
)
