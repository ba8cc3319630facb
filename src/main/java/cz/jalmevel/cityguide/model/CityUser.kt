/*
 * Holds a user record decoded by a Moshi-generated adapter, mapping snake_case JSON keys such as
 * first_name and nia_user onto nullable properties.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CityUser(
  @Json(name = "first_name")
  var firstName: String?,
  @Json(name = "id")
  var id: String?,
  @Json(name = "last_name")
  var lastName: String?,
  @Json(name = "name")
  var name: String?,
  @Json(name = "nia_user")
  var niaUser: NiaUser?
)
