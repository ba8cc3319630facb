/*
 * Maps a venue's terms record as the API returns it, with its version, content, author
 * organization and change metadata.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The created and last_modified dates and text_blocks all arrive as plain strings, so callers must
 * parse them.
 */
@JsonClass(generateAdapter = true)
data class ReservationCurrentTermsBody(
    @Json(name = "id") var id: String?,
    @Json(name = "reservation_venue") var reservationVenue: ReservationVenue?,
    @Json(name = "created_by") var createdBy: ReservationOrganization?,
    @Json(name = "version") var version: Int?,
    @Json(name = "content") var content: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
    @Json(name = "change_reason") var changeReason: String?,
    @Json(name = "created") var created: String?,
    @Json(name = "last_modified") var lastModified: String?,
)
