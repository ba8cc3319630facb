/*
 * Holds one feeling report as all-nullable fields, each bound by @Json to the JSON key of the same
 * name, so Moshi can convert it to and from JSON.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class FeelingReq(
        @Json(name = "age")
        var age: Int?,
        @Json(name = "description")
        var description: String?,
        @Json(name = "feelingType")
        var feelingType: Int?,
        @Json(name = "gender")
        var gender: String?,
        @Json(name = "image")
        var image: FeelingImage?,
        @Json(name = "latitude")
        var latitude: Double?,
        @Json(name = "longitude")
        var longitude: Double?
)
