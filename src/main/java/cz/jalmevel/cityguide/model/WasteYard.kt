/*
 * Holds one collection yard decoded from JSON by Moshi, mapping snake_case keys to camelCase
 * properties through the @Json names.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable with a null default, so the generated adapter leaves any absent key
 * null rather than failing.
 */
@JsonClass(generateAdapter = true)
data class WasteYard(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    @Json(name = "text_blocks") val textBlocks: String? = null,
    @Json(name = "contact_name") val contactName: String? = null,
    @Json(name = "contact_phone") val contactPhone: String? = null,
    @Json(name = "contact_email") val contactEmail: String? = null,
    val thumbnail: WasteImage? = null,
    val images: List<WasteImage>? = null,
    val location: WasteLocation? = null,
    @Json(name = "opening_hours") val openingHours: List<WasteOpeningHour>? = null,
    @Json(name = "waste_types") val wasteTypes: List<WasteType>? = null,
    @Json(name = "open_now") val openNow: Boolean? = null,
)
