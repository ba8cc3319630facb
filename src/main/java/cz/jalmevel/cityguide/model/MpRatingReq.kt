/*
 * Pairs a nullable Long id with a nullable MpRatingVal for Moshi.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpRatingReq (
    @Json(name = "id") var id: Long?,
    @Json(name = "rating") var rating: MpRatingVal?
)
