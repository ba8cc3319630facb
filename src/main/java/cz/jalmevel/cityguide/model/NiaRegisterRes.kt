/*
 * Moshi registration response returning the application id, OTP secret and partition id alongside
 * ErrorCode; every field is nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class NiaRegisterRes(
    @Json(name = "ApplicationId") var applicationId: String?,
    @Json(name = "ErrorCode")var errorCode:Int?,
    @Json(name = "OtpSecret") var otpSecret: String?,
    @Json(name = "PartitionId") var partitionId: Int?
)
