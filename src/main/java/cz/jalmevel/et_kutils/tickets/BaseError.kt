package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

/**
 * Moshi fills msg and title from the JSON error; a field missing from the JSON stays null.
 */
open class BaseError {
    @Json(name = "msg")
    var msg: String? = null
    @Json(name = "title")
    var title: String? = null
}
