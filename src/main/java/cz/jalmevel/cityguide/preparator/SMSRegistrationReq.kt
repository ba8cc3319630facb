/*
 * Request body for SMS registration, written by Moshi; only code may be null.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class SMSRegistrationReq(
    @Json(name = "phone") val phone: String,
    @Json(name = "nickname") val nickname: String,
    @Json(name = "topics") val topics: String,
    @Json(name = "code") val code: String?
)
