/*
 * Login request body that nests an optional user under the JSON key "user".
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketProfiLoginReq(
    @Json(name="user") var user:TicketUser?
)
