/*
 * Named image whose content arrives as a string in data.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class FeelingImage(
    @Json(name = "data") var data: String?,
    @Json(name = "name") var name: String?
)
