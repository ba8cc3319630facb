/*
 * Rating summary read from JSON; unlike the other models here, it is not Parcelable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpRating(
    @Json(name = "currentValue") var currentValue: Double?,
    @Json(name = "ratingType") var ratingType: Int?,
    @Json(name = "serviceUrl") var serviceUrl: String?,
    @Json(name = "voteNumber") var voteNumber: Int?
)
