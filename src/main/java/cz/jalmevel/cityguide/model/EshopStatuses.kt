/*
 * Synchronization flag and a validity end kept as unparsed text.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class EshopStatuses(
    @Json(name = "synchronized") var synchronized: Boolean?,
    @Json(name = "valid_to") var validTo: String?
)
