package cz.jalmevel.et_kutils

import kotlin.math.atan
import kotlin.math.pow
import kotlin.math.sinh

object GpsUtils {



    /**
     * Vrátí genrický BounginBox dan9ého tilu
     * @param x souřadnice
     * @param y souřadnice
     * @param zoom
     * @return tile2boundingBox (x, y, zoom)
     */
    fun getTileBoundingBox(x: Int, y: Int, zoom: Int): BoundingBox {
        val bb = BoundingBox()

        bb.north = tile2lat(y, zoom)
        // Tile rows grow southward, so the south edge is the top of row y + 1.
        bb.south = tile2lat(y + 1, zoom)
        bb.west = tile2lon(x, zoom)
        bb.east = tile2lon(x + 1, zoom)

        return bb
    }

    /**
     * Převod čísla tile x na GPS
     * @param x
     * @param z Zoom
     * @return převod charakteru [x] napříč mapy na souřadnici
     */
    fun tile2lon(x: Int, z: Int): Double {
        // For example, zoom 1 and x = 1 give 1 / 2 * 360 - 180 = 0 degrees.
        return x / 2.0.pow(z.toDouble()) * 360.0 - 180
    }

    /**
     * Převod čísla tile y na GPS
     * @param y
     * @param z Zoom
     * @return převod charakteru [y] napříč mapy na souřadnici
     */
    fun tile2lat(y: Int, z: Int): Double {
        // This is inverse Web Mercator. y = 0 gives n = π and about 85.0511 degrees north.
        val n: Double = Math.PI - 2.0 * Math.PI * y / 2.0.pow(z.toDouble())
        return Math.toDegrees(atan(sinh(n)))
    }



}
