/*
 * Maps a JSON config error request for Moshi codegen, carrying the config, its error and its
 * version as strings.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ConfigErrorReq(
    @Json(name = "config") var config: String?,
    @Json(name = "config_error") var configError: String?,
    @Json(name = "config_version") var configVersion: String?
)
