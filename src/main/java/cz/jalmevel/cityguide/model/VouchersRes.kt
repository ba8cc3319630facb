/*
 * One JSON response page: a voucher list plus its paging data, either null when absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class VouchersRes(
    @Json(name = "vouchers_list") var vouchersList: List<Voucher>?,
    @Json(name = "paging") var paging: Paging?,
)
