/*
 * One submission line that pairs a waste type with its amount; missing keys stay null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WasteSubmissionItem(
    @Json(name = "waste_type") val wasteType: WasteType? = null,
    val value: Double? = null
)
