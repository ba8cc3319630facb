/*
 * Builds the payment request body, whose redirect URL defaults to the app's payment_scheme string
 * resource followed by "://paymentdone".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

@JsonClass(generateAdapter = true)
data class ReservationPayReq(
    @Json(name = "redirect_url")
    var redirectUrl: String? = appContext.getString(R.string.payment_scheme) + "://paymentdone"
)
