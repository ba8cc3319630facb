/*
 * Reads the create response, whose whole payload sits under one body key.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationCreateRes(
    @Json(name = "body") var body: ReservationCreateBody?,
)
