/*
 * Request body naming the voucher to redeem, with an optional description and totp.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class VoucherRedeemReq(
    @Json(name = "id") var id: String,
    @Json(name = "redeem_description") var redeemDescription: String?,
    @Json(name = "totp") var totp: String?,
)
