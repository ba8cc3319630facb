/*
 * Request body for posting a comment; unset fields stay null and Moshi omits them, except close,
 * which is sent as false.
 */
package cz.jalmevel.et_kutils.tickets

import com.squareup.moshi.Json

class TicketCommentReq {

    @Json(name = "images")
    var images: List<Image>? = null
    @Json(name = "public")
    var public: Boolean? = null
    @Json(name = "text")
    var text: String? = null
    @Json(name = "title")
    var title: String? = null
    @Json(name = "user_id")
    var userId: String? = null
    @Json(name = "close")
    var close: Boolean? = false
}
