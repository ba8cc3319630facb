/*
 * Amount keyed by waste type id, written as waste_type_id; both required.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class WasteSubmissionValue(
    @Json(name = "waste_type_id") val wasteTypeId: String,
    val value: Double
)
