/*
 * Lists the tile styles, read from their JSON names, and gives each style a background image URL.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import cz.jalmevel.cityguide.RC_UI

enum class TileType {
    @Json(name = "custom")
    CUSTOM,

    @Json(name = "small")
    SMALL,

    @Json(name = "simple")
    SIMPLE,

    @Json(name = "small-circle")
    SMALL_CIRCLE,

    @Json(name = "big")
    BIG,

    @Json(name = "big-square")
    BIG_SQUARE;

    /**
     * CUSTOM uses RC_UI.dashboard.tileBackgroundUrl and falls back to a bundled asset only when
     * that is null. SMALL and BIG share one asset, and SIMPLE is the only style that reaches the
     * else branch.
     */
    fun getUrl(): String {
        return when (this) {
            CUSTOM -> RC_UI.dashboard.tileBackgroundUrl ?: "assets://tile_custom_background"
            BIG_SQUARE -> "assets://tile_square2_background"
            SMALL, BIG -> "assets://tile_square_background"
            SMALL_CIRCLE -> "assets://tile_circle_background"
            else -> "assets://tile_simple_background"
        }
    }
}
