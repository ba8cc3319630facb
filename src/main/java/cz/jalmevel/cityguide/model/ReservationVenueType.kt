/*
 * Venue categories decoded from the lowercase JSON strings named on each constant.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class ReservationVenueType {
    @Json(name = "sports") SPORTS,
    @Json(name = "cultural") CULTURAL,
    @Json(name = "unknown") UNKNOWN,
}
