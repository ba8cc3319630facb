/*
 * Moshi model of a user record, mapping snake_case JSON keys to camelCase properties.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so absent keys decode to null; phoneNumber and placeOfBird are Any?,
 * so any JSON value is accepted, e.g. a number arrives as Double, an object as a Map.
 */
@JsonClass(generateAdapter = true)
data class NiaUser(

    @Json(name = "address")
    var address: Address?,

    @Json(name = "age")
    var age: String?,

    @Json(name = "country_code_of_birth")
    var countryCodeOfBirth: String?,

    @Json(name = "date_of_birth")
    var dateOfBirth: String?,

    @Json(name = "email")
    var email: String?,

    @Json(name = "family_name")
    var familyName: String?,

    @Json(name = "given_name")
    var givenName: String?,

    @Json(name = "id_number")
    var idNumber: String?,

    @Json(name = "id_type")
    var idType: String?,

    @Json(name = "person_identifier")
    var personIdentifier: String?,

    @Json(name = "phone_number")
    var phoneNumber: Any?,

    @Json(name = "place_of_bird")
    var placeOfBird: Any?
)
