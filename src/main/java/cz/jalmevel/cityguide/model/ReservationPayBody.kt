/*
 * Holds the payment result: a payment id and the "url" string returned with it.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ReservationPayBody(
    @Json(name = "payment_id")
    var paymentId: String?,
    @Json(name = "url")
    var url: String?
)
