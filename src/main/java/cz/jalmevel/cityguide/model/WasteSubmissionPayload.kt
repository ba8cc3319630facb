/*
 * Non-null submission contents: item values plus a plate serialized as associated_license_plate.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class WasteSubmissionPayload(
    @Json(name = "associated_license_plate") val licensePlate: String,
    val items: List<WasteSubmissionValue>
)
