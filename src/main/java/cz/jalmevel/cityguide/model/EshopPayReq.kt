/*
 * Payment request body. By default redirect_url is built at construction from the payment_scheme
 * string resource plus "://paymentdone", which needs the app context.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext

@JsonClass(generateAdapter = true)
data class EshopPayReq(@Json(name = "amount") var amount: Int? = null,
                       @Json(name = "variable_symbol") var variableSymbol: String? = null,
                       @Json(name = "redirect_url") var redirectUrl: String? = getAppContext().getString(R.string.payment_scheme)+"://paymentdone")
