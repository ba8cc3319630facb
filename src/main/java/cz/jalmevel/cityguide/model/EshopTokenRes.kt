/*
 * Response pairing a token string with its user; both may be absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class EshopTokenRes(
    @Json(name = "token") val token: String?,
    @Json(name = "user") val user: EshopUser?
)
