/*
 * Card details decoded from JSON, with the limit settings and the validity dates kept as raw
 * strings.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

/**
 * Every field is nullable, so absent keys decode as null rather than failing.
 */
data class MplaCard(
    @Json(name = "balance100") var balance100: Int?,
    @Json(name = "currency") var currency: String?,
    @Json(name = "limit100") var limit100: Int?,
    @Json(name = "limitPeriod") var limitPeriod: String?,
    @Json(name = "limitRenewal") var limitRenewal: String?,
    @Json(name = "pan") var pan: String?,
    @Json(name = "state") var state: String?,
    @Json(name = "validFrom") var validFrom: String?,
    @Json(name = "validTill") var validTill: String?
)
