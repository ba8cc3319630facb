/*
 * Response wrapper holding an optional ticket-list body, plus the fields inherited from BaseError.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketListRes (
    @Json(name = "body") var body: TickerListBody?
) : BaseError()
