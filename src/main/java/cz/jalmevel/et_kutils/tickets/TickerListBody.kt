package cz.jalmevel.et_kutils.tickets

import android.os.Parcelable

import com.squareup.moshi.Json

import kotlinx.parcelize.Parcelize

/**
 * Ticket list body
 *
 * @property ticketsList
 * @property ticketCategoriesList
 */
@Parcelize
data class TickerListBody (

    @Json(name = "tickets_list")
    var ticketsList: List<Ticket>?,

    @Json(name = "ticket_categories_list")
    var ticketCategoriesList: List<TicketCategory>?

) : Parcelable
