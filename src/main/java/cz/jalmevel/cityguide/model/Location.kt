/*
 * Latitude, longitude and place name parsed from JSON and parceled via @Parcelize. Each is null
 * when the JSON lacks it.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

@Parcelize
data class Location(
    @Json(name = "latitude") var latitude: Double?,
    @Json(name = "longitude") var longitude: Double?,
    @Json(name = "place") var place: String?
) : Parcelable
