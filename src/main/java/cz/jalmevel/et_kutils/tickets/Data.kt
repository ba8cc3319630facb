package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * Maps the JSON keys email, first_name, id, last_name and name onto nullable properties, turning
 * snake_case into camelCase.
 */
data class Data(
    @Json(name = "email")
    var email: String?,
    @Json(name = "first_name")
    var firstName: String?,
    @Json(name = "id")
    var id: String?,
    @Json(name = "last_name")
    var lastName: String?,
    @Json(name = "name")
    var name: String?
)
