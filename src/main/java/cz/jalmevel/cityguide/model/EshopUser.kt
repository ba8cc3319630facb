/*
 * Shop user profile filled from JSON by a generated Moshi adapter; every field is nullable, and
 * the date of birth stays an unparsed string.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EshopUser(
    @Json(name = "email") var email: String?,
    @Json(name = "first_name") var firstName: String?,
    @Json(name = "id") var id: String?,
    @Json(name = "last_name") var lastName: String?,
    @Json(name = "name") var name: String?,
    @Json(name = "date_of_birth") var dateOfBirth: String?,
    @Json(name = "address") var address: NiaAddress?
)
