/*
 * One opening-hours rule: a weekday, a validity span given as month and day pairs, start and end
 * time strings, and an enabled flag.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable with a null default, so Moshi's generated adapter leaves any absent JSON
 * key as null instead of failing.
 */
@JsonClass(generateAdapter = true)
data class WasteOpeningHour(
    val name: String? = null,
    @Json(name = "day_of_week") val dayOfWeek: Int? = null,
    @Json(name = "valid_from_month") val validFromMonth: Int? = null,
    @Json(name = "valid_from_day") val validFromDay: Int? = null,
    @Json(name = "valid_to_month") val validToMonth: Int? = null,
    @Json(name = "valid_to_day") val validToDay: Int? = null,
    @Json(name = "time_from") val timeFrom: String? = null,
    @Json(name = "time_to") val timeTo: String? = null,
    val enabled: Boolean? = null
)
