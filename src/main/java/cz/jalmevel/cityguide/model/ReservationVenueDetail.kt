/*
 * Full venue record decoded by a Moshi-generated adapter: the fields of ReservationVenue plus a
 * description, text blocks, contact details, an enabled flag, a location, an image list, the
 * reservation rule and two timestamps. Every property is a nullable var, so callers must handle
 * null for any field, and nested objects are decoded by the adapters of their own model classes.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * created and last_modified decode straight to java.util.Date, for which Moshi ships no built-in
 * adapter, so the Moshi instance used must have one registered; ReservationTerm keeps its created
 * value as a plain String instead.
 */
@JsonClass(generateAdapter = true)
data class ReservationVenueDetail(@Json(name = "id")
                                  var id: String?,
                                  @Json(name = "name")
                                  var name: String?,
                                  @Json(name = "description")
                                  var description: String?,
                                  @Json(name = "text_blocks")
                                  var textBlocks: String?,
                                  @Json(name = "venue_type")
                                  var venueType: ReservationVenueType?,
                                  @Json(name = "status")
                                  var status: String?,
                                  @Json(name = "contact_name")
                                  var contactName: String?,
                                  @Json(name = "contact_email")
                                  var contactEmail: String?,
                                  @Json(name = "contact_phone")
                                  var contactPhone: String?,
                                  @Json(name = "enabled")
                                  var enabled: Boolean?,
                                  @Json(name = "thumbnail")
                                  var thumbnail: ReservationVenueImage?,
                                  @Json(name = "location")
                                  var location: ReservationVenueLocation?,
                                  @Json(name = "images")
                                  var images: List<ReservationVenueImage>?,
                                  @Json(name = "reservation_rule")
                                  var reservationRule: ReservationRule?,
                                  @Json(name = "created")
                                  var created: Date?,
                                  @Json(name = "last_modified")
                                  var lastModified: Date?)
