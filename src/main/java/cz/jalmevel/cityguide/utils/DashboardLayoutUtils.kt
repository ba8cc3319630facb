/*
 * Computes the dashboard grid from the system display width and tile spacing, and builds the tile
 * widgets that fill it. numberOfComlumns picks a column count, tileWidth turns a count into a
 * pixel width, and tileHeight picks a height, falling back to the given width. getWidget wraps a
 * section in a widget chosen by getWidgetByType and fills in these values. The preferred-size
 * fields are per-instance state, with tablet and phone variants selected through isTablet on every
 * call.
 */
package cz.jalmevel.cityguide.utils

import android.content.res.Resources
import android.graphics.Bitmap
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.TileType
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.widget.DashboardWidgetV3
import cz.jalmevel.cityguide.widget.DashboardWidgetV4
import cz.jalmevel.cityguide.widget.DashboardWidgetV5
import cz.jalmevel.cityguide.widget.DashboardWidgetV6
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlin.math.floor
import kotlin.math.min

class DashboardLayoutUtils(
        private var spacingPx: Int = c.dashboard.dashboardTileSpacing
) {
    /**
     * Half the spacing, rounded down by integer division (15 px gives 7), applied to all four
     * sides of each tile; computed once at construction.
     */
    public val padding = spacingPx / 2

    /**
     * Reserves columns + 1 gaps, one at each outer edge and one between each pair of tiles: 1080
     * px wide, 20 px spacing and 3 columns give (1080 - 80) / 3 = 333.33 px.
     */
    public fun tileWidth(columns: Int): Float {
        return ((Resources.getSystem().displayMetrics.widthPixels) - (columns + 1) * spacingPx).toFloat() / columns
    }

    public fun isTablet(): Boolean {
        return appContext.resources.configuration.smallestScreenWidthDp >= 600;
    }

    private var preferredTileWidth: Int? = null
    private var preferrediPadTileWidth: Int? = null
    private var preferredTileHeight: Int? = null
    private var preferrediPadTileHeight: Int? = getDp(150)
    private var preferredTileMargin: Int? = null
    private var preferrediPadTileMargin: Int? = null
    private var preferredTileSpacing: Int? = null
    private var preferrediPadTileSpacing: Int? = null
    private var preferredMinColumns: Int? = 2
    public var preferredMaxColumns: Int? = 5
    private var preferrediPadMaxColumns: Int? = 4
    private var preferrediPadMinColumns: Int? = 4
    private val defaultMinColumns: Int = 2
    private val minimalTileWidth: Int = c.dashboard.getDashboardTileMinWidthDp()
    private val defaultTileHeight: Int = c.dashboard.getDashboardTileMinHeightDp()

    public fun numberOfComlumns(): Int {
        // Lowers the phone minimum to the maximum when the two are inverted; the tablet pair is
        // not adjusted.
        lets(preferredMaxColumns, preferredMinColumns) { max, min ->
            if (max < min) {
                preferredMinColumns = max
            }
        }
        // jaký je minimální počet
        val isTablet: Boolean = isTablet()

        System.out.print("\n\n\n\n\n\n\n--------------------")

        val minCol = if (isTablet) preferrediPadMinColumns else preferredMinColumns
        minCol?.let { minColumns ->
            var minByWidth = minColumns
            val colsByWidth = if (isTablet) preferrediPadTileWidth else preferredTileWidth
            colsByWidth?.let { prefWidth ->
                minByWidth = minColumns + floor(spacingPx.toFloat() / prefWidth).toInt()
                val maxC = if (isTablet) preferrediPadMaxColumns else preferredMaxColumns
                maxC?.let { maxColumns ->
                    minByWidth = min(minColumns, maxColumns)
                }
            }

            // maximální počet, ale nesmím jít pod preferovanou šířku dlaždice
            val maxCols = if (isTablet) preferrediPadMaxColumns else preferredMaxColumns
            maxCols?.let { maxColumns ->
                for (i in minColumns .. maxColumns) {
                    val width = tileWidth(i)
                    if (width > minimalTileWidth) {
                        minByWidth = i
                    }

                    // pokud jsem na posledním, není se za co schovat
                    if (i == maxColumns) {
                        // A maximum below the minimum leaves the range empty, so the loop is
                        // skipped and the return below gives the minimum.
                        return minByWidth
                    }
                }
            }

            return minByWidth
        }

        // Reached only when the minimum for this device class is null; defaultMinColumns is used
        // only when the maximum is null too.
        val maxCol = if (isTablet) preferrediPadMaxColumns else preferredMaxColumns
        maxCol?.let { maxColumns ->
            val prefTileWidth = if (isTablet) preferrediPadTileWidth else preferredTileWidth
            prefTileWidth?.let { prefWidth ->
                val maxcolinc = floor(spacingPx.toFloat() / prefWidth)
                if (maxcolinc < 0) {
                    System.out.print("    CHYBA: maximální počet sloupců s preferovanou šířkou dlaždice převyšuje šířku obrazovky. Preferuji šířku dlaždice a snižuji počet sloupců.")
                    return maxColumns + maxcolinc.toInt()
                }
            }
            return maxColumns
        }

        return defaultMinColumns
    }

    /**
     * The fixed height for the device class wins, then the given width, then the configured
     * default; tablets have a 150dp default, so they return it first.
     */
    public fun tileHeight(tileWidthPx: Int?): Int {
        val height = if (isTablet()) preferrediPadTileHeight else preferredTileHeight
        height?.let { return it }
        tileWidthPx?.let { return it }

        return defaultTileHeight
    }

    fun getWidget(section: SectionBrief,
                  navigator: NavigationController?,
                  columns: Int,
                  computedWidth: Float,
                  bubbleText: String? = null,
                  bubbleTintColor: Int? = null,
                  bubbleColor: Int? = null,
                  backgroundBitmap: Bitmap? = null,
                  clickable: Boolean = true,
                  forceTileType: TileType? = null): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        val me = getWidgetByType(forceTileType)
        me.iconUrl = section.iconUrl
        // An existing tint is kept. Otherwise black-and-white style skips the configured colour,
        // and a null colour falls back to the theme's tileImageColor attribute.
        if (me.tint == null) {
            me.tint = (if (CityguidePrefs.useBWStyle) null else ColorsUtils.colorFromRGB(RC_UI.colors.dashboardTileImageColor))
                    ?: appContext.getThemeColor(R.attr.tileImageColor)
        }
        me.paddingLeftPx = padding
        me.paddingRightPx = padding
        me.paddingTopPx = padding
        me.paddingBottomPx = padding
        me.section = section
        me.bubbleText = bubbleText
        me.bubbleTintColor = bubbleTintColor
        me.bubbleColor = bubbleColor
        me.computedWidth = computedWidth
        me.columns = columns
        me.backgroundBitmap = backgroundBitmap

        // clickable and navigator are captured and checked on each click, so a non-clickable tile
        // still gets a listener that does nothing.
        me.onClickListener = android.view.View.OnClickListener {
            if (clickable && navigator != null) {
                navigator.navigate(section)
            }
        }
        return me
    }

    fun getWidgetByType(forceTileType: TileType? = null): BasicDashboardWidget {
        // A forced type overrides the configured one. CUSTOM returns the widget held by c rather
        // than a new one. SMALL and SMALL_CIRCLE share one class, as do BIG and BIG_SQUARE, and
        // unlisted types fall back to DashboardWidgetV3.
        val me: BasicDashboardWidget = when(forceTileType ?: RC_UI.dashboard.tileType) {
            TileType.CUSTOM -> c.dashboardCustomWidget
            TileType.SIMPLE -> DashboardWidgetV4()
            TileType.BIG -> DashboardWidgetV6()
            TileType.SMALL -> DashboardWidgetV5()
            TileType.SMALL_CIRCLE -> DashboardWidgetV5()
            TileType.BIG_SQUARE -> DashboardWidgetV6()
            else -> DashboardWidgetV3()
        }
        return me
    }
}
