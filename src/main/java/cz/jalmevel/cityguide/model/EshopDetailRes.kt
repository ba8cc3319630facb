/*
 * Response wrapper mapping the JSON key shop_item to eshopItem, null when absent.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class EshopDetailRes(@Json(name = "shop_item") val eshopItem: EshopItem?)
