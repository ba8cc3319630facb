/*
 * Holds dashboard tile, text and toolbar layout settings with defaults; the tile sizes are stored
 * raw and passed through getDp only by the getters.
 */
package cz.jalmevel.cityguide.model

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getDp

class Dashboard (
    var showBottomTabBar: Boolean = false,
    var dashboardTileHeight: Int? = null,
    var dashboardTileMinHeight: Int = 110,
    var dashboardTileMinWidth: Int = 110,
    var dashboardTileSpacing: Int = Defaults.paddingLeft,
    var dashboardTextHorizonalPadding: Int = 0,
    var dashboardTextTopMargin: Int = 8.getDp(),
    var toolbarType: Int = 1,
    var toolbarShape: Int = 101
    ) {


    /**
     * Returns null when no fixed tile height is set, unlike the min size getters, which always
     * return a value.
     */
    fun getdashboardTileHeightDp() = dashboardTileHeight?.getDp()
    fun getDashboardTileMinHeightDp() = dashboardTileMinHeight.getDp()
    fun getDashboardTileMinWidthDp() = dashboardTileMinWidth.getDp()
}
