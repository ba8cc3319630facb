/*
 * Waste type unit with a computed display label.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WasteTypeUnit(
    val name: String? = null,
    val unit: String? = null
) {
    /**
     * A non-blank unit wins: unit "l" gives "l", while unit " " with name "litre" gives "litre".
     */
    val label: String
        get() = unit?.takeIf { it.isNotBlank() } ?: name.orEmpty()
}
