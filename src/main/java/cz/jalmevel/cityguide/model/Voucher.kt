/*
 * Holds one voucher as parsed from JSON and passed between Android components as a Parcelable.
 * Each property is bound to a snake_case JSON key through @Json and may be null. The expiry and
 * redemption times are parsed into Date, so Moshi needs a Date adapter registered, while the
 * validity and audit times stay raw strings. The partner, status, user and usage mode are nested
 * model types.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * Parcelize writes only primary-constructor properties, in declaration order, so a new field
 * belongs in this constructor and must have a type Parcelize can write. Because every property is
 * nullable, callers must handle null for any key the server leaves out.
 */
@Parcelize
data class Voucher(
    @Json(name = "id") var id: String?,
    @Json(name = "partner") var partner: VoucherPartner?,
    @Json(name = "title") var title: String?,
    @Json(name = "description") var description: String?,
    @Json(name = "voucher_type") var voucherType: String?,
    @Json(name = "status") var status: VoucherStatus?,
    @Json(name = "voucher_duration") var voucherDuration: Int?,
    @Json(name = "code_format") var codeFormat: String?,
    @Json(name = "qr_code_scheme") var qrCodeScheme: String?,
    @Json(name = "valid_from") var validFrom: String?,
    @Json(name = "valid_to") var validTo: String?,
    @Json(name = "enabled") var enabled: Boolean?,
    @Json(name = "code_source") var codeSource: String?,
    @Json(name = "allow_self_redeem") var allowSelfRedeem: Boolean?,
    @Json(name = "external_redeem_button_url") var externalRedeemButtonUrl: String?,
    @Json(name = "external_redeem_button_title") var externalRedeemButtonTitle: String?,
    @Json(name = "external_redeem_button_subtitle") var externalRedeemButtonSubtitle: String?,
    @Json(name = "external_redeem_button_icon_url") var externalRedeemButtonIconUrl: String?,
    @Json(name = "color") var color: String?,
    @Json(name = "background_image") var backgroundImage: String?,
    @Json(name = "icon_url") var iconUrl: String?,
    @Json(name = "text_blocks") var textBlocks: String?,
    @Json(name = "text_color") var textColor: String?,
    @Json(name = "logo_url") var logoUrl: String?,
    @Json(name = "user") var user: VoucherUser?,
    @Json(name = "code") var code: String?,
    @Json(name = "totp_secret") var totpSecret: String?,
    @Json(name = "expires_at") var expiresAt: Date?,
    @Json(name = "redeemed_at") var redeemedAt: Date?,
    @Json(name = "redeemed_by") var redeemedBy: String?,
    @Json(name = "redeem_description") var redeemDescription: String?,
    @Json(name = "created") var created: String?,
    @Json(name = "last_modified") var lastModified: String?,
    @Json(name = "usage_mode") var usageMode: UsageMode?,
    @Json(name = "max_uses") var maxUses: Int?,
    @Json(name = "uses") var uses: Int?,
) : Parcelable
