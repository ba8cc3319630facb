/*
 * Holds contact details under two sets of JSON keys, contact_-prefixed and unprefixed; Moshi fills
 * whichever keys are present and leaves the rest null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationContactSnapshot(
    @Json(name = "contact_name") var contactName: String?,
    @Json(name = "contact_email") var contactEmail: String?,
    @Json(name = "contact_phone") var contactPhone: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "email") var email: String?,
    @Json(name = "phone") var phone: String?,
)
