/*
 * Holds name, email and phone under plain JSON keys only, without the contact_-prefixed variants.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateContactSnapshot(
    @Json(name = "name") var name: String?,
    @Json(name = "email") var email: String?,
    @Json(name = "phone") var phone: String?,
)
