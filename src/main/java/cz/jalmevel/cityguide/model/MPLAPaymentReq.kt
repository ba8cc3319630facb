/*
 * Request body with four nullable JSON fields and a generated id.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import java.util.UUID

data class MPLAPaymentReq(

    @Json(name = "email")
    var email: String?,
    @Json(name = "piggyback")
    var piggyback: String?,
    @Json(name = "pan")
    var pan: String?,
    @Json(name = "index")
    var index: String?
) {
    /**
     * This property is outside the constructor, so equals and copy ignore it, and every instance,
     * copies included, gets a new random UUID.
     */
    @Json(name = "id")
    var id: String = UUID.randomUUID().toString()
}
