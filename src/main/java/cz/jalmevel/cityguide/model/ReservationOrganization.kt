/*
 * Maps an organization's "id" and "name" JSON fields, either of which may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationOrganization(
    @Json(name = "id")
    var id: String?,
    @Json(name = "name")
    var name: String?
)
