/*
 * Holds a UI configuration read from JSON by a Moshi-generated adapter, with defaults for every
 * field so absent keys leave zero insets, no URLs and an empty icon set. getTileIcon builds the
 * dashboard tile Icon from the tile type's URL. It uses a black-and-white variant when the
 * preference is on, or else the URL as given, or a URL tinted with the configured tile background
 * color.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

@JsonClass(generateAdapter = true)
class RemoteUIConfigModel() {
    @Json(name = "dashboard") var dashboard: DashboardConf = DashboardConf("", TileType.SIMPLE)
    @Json(name = "icon_list_background_url") var iconListBackgroundUrl: String? = null
    @Json(name = "icon_list_background_inset") var iconListBackgroundInset: Inset = Inset(left = 0, right = 0, top = 0, bottom = 0)
    @Json(name = "icon_list_inset") var iconListInset: Inset = Inset(left = 0, right = 0, top = 0, bottom = 0)
    @Json(name = "icon_map_pin_inset") var iconMapPinInset: Inset = Inset(left = 0, right = 0, top = 0, bottom = 0)
    @Json(name = "icon_contact_card_background_url") var iconContactCardBackgroundUrl: String? = null
    @Json(name = "icon_set") var iconSet: List<String> = listOf()
    @Json(name = "colors") var colors: Colors = Colors()

    fun getTileIcon(): Icon {
        val icon: Icon
        if (CityguidePrefs.useBWStyle) {
            // With the black-and-white preference set, "?tint" is swapped for "?bwstyle" and the
            // theme's primaryEtColor is passed; a URL without "?tint" is left unchanged by
            // replace.
            icon = Icon(dashboard.tileType.getUrl().replace("?tint", "?bwstyle"), appContext.getThemeColor(R.attr.primaryEtColor), setList = listOf("default"))
        } else {
            // A URL that already carries a tint keeps it, so the configured color does not
            // override it.
            if (dashboard.tileType.getUrl().contains("?tint")) {
                icon = Icon(dashboard.tileType.getUrl(), setList = listOf("default"))
            } else {
                // For example, a URL "tile.png" becomes "tile.png?tint=" followed by
                // colors.dashboardTileBackgroundColor.
                icon = Icon(dashboard.tileType.getUrl() + "?tint=${colors.dashboardTileBackgroundColor}", setList = listOf("default"))
            }
        }
        return icon
    }
}
