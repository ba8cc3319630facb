/*
 * Bundles a shop item, a url and payment entries, decoded by a generated Moshi adapter from the
 * matching JSON keys.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BuyData(@Json(name = "shop_item") var shopItem: ShopItem?,
                   @Json(name = "url") var url: String?,
                   @Json(name = "payments") var payments: List<EshopPayment>?) {
}
