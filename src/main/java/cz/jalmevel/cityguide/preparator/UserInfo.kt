/*
 * Moshi-mapped user profile in which every field defaults to null, so instances can be built or
 * parsed with any subset of fields.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class UserInfo(
        @Json(name = "email" ) val email: String? = null,
        @Json(name = "firstname" ) val firstname: String? = null,
        @Json(name = "phone" ) val phone: String? = null,
        @Json(name = "surname" ) val surname: String? = null,
        @Json(name = "token" ) val token: String? = null,
)
