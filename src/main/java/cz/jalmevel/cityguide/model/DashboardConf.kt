/*
 * Maps JSON dashboard tile settings; with Moshi codegen, a missing tile_type falls back to
 * TileType.SIMPLE.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DashboardConf (
    @Json(name = "tile_background_url") var tileBackgroundUrl: String?,
    @Json(name = "tile_type") var tileType: TileType = TileType.SIMPLE
)
