/*
 * Image entry holding an optional URL, decoded through Moshi's generated adapter.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WasteImage(
    val url: String? = null
)
