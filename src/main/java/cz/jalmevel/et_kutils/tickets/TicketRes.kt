/*
 * Maps a JSON object's "body" key to a nullable TicketBody and inherits BaseError.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketRes (
        @Json(name = "body") var body: TicketBody?
) : BaseError()
