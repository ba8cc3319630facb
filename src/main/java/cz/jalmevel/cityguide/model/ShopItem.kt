/*
 * Shop item parsed by a Moshi-generated adapter. When the Moshi instance registers the
 * EnumJsonAdapter fallback, as the e-shop client in this package does, an unrecognized state
 * string becomes EshopItemState.UNKNOWN.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShopItem(@Json(name = "id") var id: String?,
                    @Json(name = "name") var name: String?,
                    @Json(name = "description") var description: String?,
                    @Json(name = "price") var price: Double?,
                    @Json(name = "state") var state: EshopItemState?)
