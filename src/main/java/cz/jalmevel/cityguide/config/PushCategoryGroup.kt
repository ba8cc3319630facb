package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json

/**
 * Push notification categories with names and a list of categories.
 */
data class PushCategoryGroup(
    @Json(name = "groupName") val groupName: String?,
    @Json(name = "pushCategories") val pushCategories: List<Category>
)
