/*
 * Moshi-decoded record of one reservation term: its id, the venue it concerns, a version number, a
 * reason for a change and a creation time kept as unparsed text.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationTerm(@Json(name = "id")
                           var id: String?,
                           @Json(name = "reservation_venue")
                           var reservationVenue: ReservationVenue?,
                           @Json(name = "version")
                           var version: Int?,
                           @Json(name = "change_reason")
                           var changeReason: String?,
                           @Json(name = "created")
                           var created: String?)
