/*
 * One comment left with a rating, read from JSON by Moshi; every field is nullable and defaults to
 * null, so absent keys stay null.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

import java.io.Serializable

data class RatingComment (
    @Json(name = "createdAtText") val createdAtText: String? = null,
    @Json(name = "description") val description: String? = null,
    @Json(name = "guid") val guid: String? = null,
    @Json(name = "id") val id: Int? = null,
    @Json(name = "rating") val rating: Int? = null,
    @Json(name = "user") val user: String? = null
): Serializable
