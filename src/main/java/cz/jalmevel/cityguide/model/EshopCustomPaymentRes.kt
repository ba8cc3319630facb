/*
 * Response wrapper whose payments key holds the payment list, null when the key is absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class EshopCustomPaymentRes(@Json(name = "payments") val payments: List<EshopPayment>?)
