/*
 * Holds the organizations payload, mapping the "organizations_list" JSON array to
 * ReservationOrganization entries.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationMyOrganizationsBody(
    @Json(name = "organizations_list")
    var organizationsList: List<ReservationOrganization>?
)
