/*
 * Moshi login response carrying AccessToken, ErrorCode and InResponseTo, each nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NiaLoginRes(
    @Json(name = "AccessToken") var accessToken: String?,
    @Json(name = "ErrorCode") var errorCode:Int?,
    @Json(name = "InResponseTo") var inResponseTo: String?
)
