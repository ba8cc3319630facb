/*
 * Moshi-mapped group of push categories, optionally expandable or check-selectable, each flag
 * defaulting to false.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json

data class PushCategoryGroupNew(
        @Json(name = "groupName")
        val groupName: String?,
        @Json(name = "pushCategories")
        val pushCategories: List<Category>,
        @Json(name = "expandable")
        val expandable: Boolean = false,
        @Json(name = "groupWithCheck")
        val groupWithCheck: Boolean = false
)
