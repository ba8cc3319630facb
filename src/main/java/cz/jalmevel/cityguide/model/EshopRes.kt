/*
 * Response body with optional shop category and item lists plus synchronization statuses.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

data class EshopRes(
    @Json(name = "shop_categories_list") val categories: List<EshopCategory>?,
    @Json(name = "shop_items_list") val items: List<EshopItem>?,
    @Json(name = "statuses") val statuses: EshopStatuses?
)
