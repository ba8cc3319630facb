/*
 * Voucher states decoded from lowercase JSON strings, each with a Czech display title.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class VoucherStatus {
    @Json(name = "active") ACTIVE,
    @Json(name = "redeemed") REDEEMED,
    @Json(name = "expired") EXPIRED,
    @Json(name = "created") CREATED,
    @Json(name = "unknown") UNKNOWN,
    ;

    /**
     * Returns a fixed Czech label for each state, and UNKNOWN yields an empty string.
     */
    val localizedTitle: String
        get() = when (this) {
            ACTIVE -> "Aktivní"
            REDEEMED -> "Uplatněn"
            EXPIRED -> "Vypršený"
            CREATED -> "Vytvořený"
            UNKNOWN -> ""
        }
}
