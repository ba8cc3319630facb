/*
 * Carries one e-shop item as read from JSON. Parcelize generates Parcelable support so the item
 * can travel in an Android Bundle or Intent. Every field is nullable, so a JSON null is accepted
 * for any of them. Amounts such as price and saldo are Doubles, and claimType and payment are
 * Ints.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class ShopItemData(
        @Json(name = "account_number") var accountNumber: String?,
        @Json(name = "category") var category: EshopCategory?,
        @Json(name = "claim_type") var claimType: Int?,
        @Json(name = "constant_symbol") var constantSymbol: String?,
        @Json(name = "description") var description: String?,
        @Json(name = "icon_url") var iconUrl: String?,
        @Json(name = "id") var id: String?,
        @Json(name = "name") var name: String?,
        @Json(name = "payment") var payment: Int?,
        @Json(name = "price") var price: Double?,
        @Json(name = "saldo") var saldo: Double?,
        @Json(name = "specific_symbol") var specificSymbol: String?,
        @Json(name = "total_saldo") var totalSaldo: Double?,
        @Json(name = "variable_symbol") var variableSymbol: String?) : Parcelable
