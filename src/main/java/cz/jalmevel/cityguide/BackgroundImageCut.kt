/*
 * Cuts a drawable resource into a grid of bitmap tiles once at construction and serves them by
 * column and row. Tiles are stored in one map keyed "col;row". If the resource cannot be decoded,
 * the map stays empty and get returns null.
 */
package cz.jalmevel.cityguide

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import cz.jalmevel.et_kutils.appContext

class BackgroundImageCut(imageRes: Int, val columns: Int, val rows: Int)
{
    val map = HashMap<String, Bitmap>()


    init
    {
        val b = BitmapFactory.decodeResource(appContext.resources, imageRes)

        if (b != null) {
            splitBitmapNotStretchCetered(b, rows, columns)
        }
    }

    operator fun get(col: Int, row: Int): Bitmap?
    {
        return map["$col;$row"]
    }

    /**
     * Stretches the grid over the whole bitmap, so 1000x600 with 4 columns and 3 rows yields
     * 250x200 tiles.
     */
    fun splitBitmap(bitmap: Bitmap, rows: Int, columns: Int)
    {
        if ((columns != 0) && (rows != 0))
        {
            val chunkWidth = bitmap.width / columns
            val chunkHeight = bitmap.height / rows

            for (x in 0 until columns)
            {
                for (y in 0 until rows)
                {
                    map["$x;$y"] = Bitmap.createBitmap(bitmap, x * chunkWidth, y * chunkHeight, chunkWidth, chunkHeight)
                }
            }
        }
    }

    /**
     * Tiles are square with side height/rows and centered horizontally, unless the image is too
     * narrow. For example, 1000x600 with 3 rows and 4 columns gives 200x200 tiles with inset 100,
     * so tile (1,2) starts at (300,400). Leftover pixels from integer division are dropped.
     */
    fun splitBitmapNotStretchCetered(bitmap: Bitmap, rows: Int, columns: Int)
    {
        // Zero rows or columns skip cutting and avoid division by zero.
        if ((columns != 0) && (rows != 0))
        {
            val chunkHeight = bitmap.height / rows

            val usedWidth = Math.min(chunkHeight * columns, bitmap.width)
            val chunkWidth = usedWidth / columns
            val centrInset = (bitmap.width - usedWidth) / 2

            for (x in 0 until columns)
            {
                for (y in 0 until rows)
                {
                    map["$x;$y"] = Bitmap.createBitmap(bitmap, x * chunkWidth + centrInset, y * chunkHeight, chunkWidth, chunkHeight)
                }
            }
        }
    }
}
