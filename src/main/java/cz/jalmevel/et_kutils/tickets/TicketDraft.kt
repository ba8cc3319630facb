package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * Mutable Moshi model of a ticket's fields. Every field is nullable and starts as null, and Moshi
 * leaves null fields out of its output unless nulls are serialized. The class is open, so
 * subclasses may add fields.
 */
open class TicketDraft {

    @Json(name = "title")
    var title: String? = null

    @Json(name = "description")
    var description: String? = null

    @Json(name = "latitude")
    var latitude: Double? = null

    @Json(name = "longitude")
    var longitude: Double? = null

    @Json(name = "images")
    var images: List<TicketImage>? = null

    @Json(name = "ticket_category_id")
    var ticketCategoryId: String? = null

    @Json(name = "phone_number")
    var phoneNumber: String? = null

    @Json(name = "status")
    var status: Int? = null
}
