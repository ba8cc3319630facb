package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Maps capitalised JSON keys onto nullable properties, and generateAdapter has Moshi codegen build
 * its adapter at compile time.
 */
@JsonClass(generateAdapter = true)
data class Credentials(
    @Json(name = "ApplicationId")
    var applicationId: String?,
    @Json(name = "Otp")
    var otp: String?,
    @Json(name = "PartitionId")
    var partitionId: Int?
)
