package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * Ticket body
 *
 * @property ticket
 * @property settings
 */
@Suppress("MemberVisibilityCanBePrivate")
data class TicketBody (

    @Json(name = "ticket")
    var ticket: Ticket?,

    @Json(name = "settings")
    var settings: TicketSettings?

) // TicketBody
