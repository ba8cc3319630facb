/*
 * Nullable waste type record with id, name, description, dangerous and enabled flags, and a unit
 * read from waste_type_unit.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WasteType(
    val id: String? = null,
    val name: String? = null,
    val description: String? = null,
    @Json(name = "waste_type_unit") val unit: WasteTypeUnit? = null,
    val dangerous: Boolean? = null,
    val enabled: Boolean? = null
)
