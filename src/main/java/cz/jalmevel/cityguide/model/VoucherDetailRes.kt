/*
 * Response holding one voucher under the JSON key "voucher", possibly null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class VoucherDetailRes(
    @Json(name = "voucher") var voucher: Voucher?,
)
