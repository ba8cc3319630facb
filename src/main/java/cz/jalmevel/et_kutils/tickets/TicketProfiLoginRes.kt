/*
 * Login response read by Moshi, with optional data, a jwt string and an error string.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class TicketProfiLoginRes(
    @Json(name="data") var data:Data?,
    @Json(name="jwt") var jwt:String?,
    @Json(name="error") var error:String?
)
