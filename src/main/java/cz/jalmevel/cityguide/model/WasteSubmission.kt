/*
 * Moshi model of a stored waste submission with its id, edit flag, items and two license plate
 * fields.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The generated adapter fills absent keys with these null defaults.
 */
@JsonClass(generateAdapter = true)
data class WasteSubmission(
    val id: String? = null,
    @Json(name = "can_edit") val canEdit: Boolean? = null,
    val items: List<WasteSubmissionItem>? = null,
    @Json(name = "associated_license_plate") val associatedLicensePlate: String? = null,
    @Json(name = "license_plate") val licensePlate: String? = null
)
