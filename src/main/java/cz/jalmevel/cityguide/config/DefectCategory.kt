/*
 * A Moshi-mapped category whose id and name, both nullable, come from the JSON keys "id" and
 * "name".
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json

data class DefectCategory(
    @Json(name = "id") val id: String?,
    @Json(name = "name") val name: String?
)
