/*
 * Carries one reservation payment decoded from JSON, where amount and refundAmount are numbers and
 * paymentState arrives both as a code and as its text.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property is nullable, so Moshi's generated adapter accepts a JSON null for any key without
 * failing.
 */
@JsonClass(generateAdapter = true)
data class ReservationPayment(

    @Json(name = "id")
    var id: String?,

    @Json(name = "payment_id")
    var paymentId: String?,

    @Json(name = "shop_item_id")
    var shopItemId: String?,

    @Json(name = "order_number")
    var orderNumber: String?,

    @Json(name = "amount")
    var amount: Double?,

    @Json(name = "refund_amount")
    var refundAmount: Double?,

    @Json(name = "currency")
    var currency: String?,

    @Json(name = "payer_id")
    var payerId: String?,

    @Json(name = "payment_state")
    var paymentState: Int?,

    @Json(name = "payment_state_text")
    var paymentStateText: String?,

    @Json(name = "created")
    var created: String?,

    @Json(name = "last_modified")
    var lastModified: String?

)
