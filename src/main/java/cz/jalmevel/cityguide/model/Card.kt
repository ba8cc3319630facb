/*
 * Card data parsed from JSON by Moshi, with each snake_case key mapped through @Json, and passed
 * between Android components as a Parcelable generated by @Parcelize.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import com.squareup.moshi.Json
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, so a key missing from the JSON yields null rather than a parse error.
 * The generated Parcelable code also has to write cardApplications, so CardApplication must be a
 * type Parcelize can handle.
 */
@Parcelize
data class Card(@Json(name = "id") var id: String?,
                @Json(name = "title") var title: String?,
                @Json(name = "icon_url") var iconUrl: String?,
                @Json(name = "color") var color: String?,
                @Json(name = "background_image") var backgroundImage: String?,
                @Json(name = "card_type") var cardType: CardType?,
                @Json(name = "number") var number: String?,
                @Json(name = "qr_code_scheme") var qrCodeScheme: String?,
                @Json(name = "totp_secret") var totpSecret: String?,
                @Json(name = "check_result") var checkResult: Boolean?,
                @Json(name = "offline") var offline: Boolean?,
                @Json(name = "warning") var warning: String?,
                @Json(name = "dialog_title") var dialogTitle: String?,
                @Json(name = "dialog_text_blocks") var dialogTextBlocks: String?,
                @Json(name = "text_blocks") var textBlocks: String?,
                @Json(name = "card_applications") var cardApplications: List<CardApplication>?) : Parcelable
