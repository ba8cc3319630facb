/*
 * Groups the notification config sections, each nullable and null by default; JSON key
 * pushCategoryFB fills pushCategoryGroupsFb, typed like pushCategoryGroupsNew.
 */
package cz.jalmevel.cityguide.config

import com.squareup.moshi.Json

data class Notifications(
    @Json(name = "localizedNotification") val localizedNotification: LocalizedNotification? = null,
    @Json(name = "pushCategoryGroups") val pushCategoryGroups: List<PushCategoryGroup>? = null,
    @Json(name = "pushCategoryGroupsNew") val pushCategoryGroupsNew: List<PushCategoryGroupNew>? = null,
    @Json(name = "pushCategoryFB") val pushCategoryGroupsFb: List<PushCategoryGroupNew>? = null
)
