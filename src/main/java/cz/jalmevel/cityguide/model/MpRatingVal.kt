/*
 * Holds one rating entry decoded from JSON: description, numeric type and value, all nullable.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class MpRatingVal(
    @Json(name = "description") var description: String?,
    @Json(name = "ratingType") var ratingType: Int?,
    @Json(name = "value") var value: Double?
)
