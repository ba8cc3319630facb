/*
 * Wraps the surveys_list JSON array; list stays null when that key is absent.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

data class Survey2ListBody (
    @Json(name = "surveys_list")
    var list: List<Survey2>? = null
)
