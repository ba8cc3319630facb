/*
 * Holds nullable phone and code, mapped by Moshi to same-named JSON keys.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class CodeVerifyReq(
    @Json(name="phone")
    val phone: String?,
    @Json(name="code")
    val code: String?
)
