/*
 * Pairs an email and a password under the JSON keys email and password.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketUser (
        @Json(name = "email") var email: String?,
        @Json(name = "password") var password: String?
)
