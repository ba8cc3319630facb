/*
 * Wraps a yard with its access flag and a waste submission, decoded from the snake_case keys named
 * in @Json.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WasteYardDetailBody(
    @Json(name = "collection_yard") val collectionYard: WasteYard? = null,
    @Json(name = "can_access") val canAccess: Boolean? = null,
    @Json(name = "waste_submission") val wasteSubmission: WasteSubmission? = null,
)
