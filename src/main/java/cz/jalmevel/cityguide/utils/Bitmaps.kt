/*
 * Builds a map marker bitmap by drawing a pin and then a direction arrow rotated to a given
 * heading.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.etBitmap

class Bitmaps {
    companion object {

        fun mergePinDirection(pin: Bitmap, direction: Float): Bitmap? {
            // The canvas is widened by pinDiff on each side and raised by pinDiff on top. For
            // example, a 40×60 pin gives pinDiff 20 and an 80×80 result. The pin is drawn at
            // (20,20), so it sits centred horizontally and flush with the bottom.
            val pinDiff = pin.height - pin.width
            val config = pin.config ?: return null
            val result =
                Bitmap.createBitmap(pin.width + pinDiff * 2, pin.height + pinDiff, config)

            // The function returns null when etBitmap cannot supply the direction drawable, and
            // also when the pin has no config.
            etBitmap(R.drawable.direction)?.let { directionBitmap ->

                Canvas(result).run {
                    // postRotate takes degrees, so direction is a heading in degrees.
                    val matrix = Matrix().apply { postRotate(direction) }

                    drawBitmap(pin, pinDiff.toFloat(), pinDiff.toFloat(), null)
                    val rotatedBitmap =
                        Bitmap.createBitmap(
                            directionBitmap, 0, 0,
                            directionBitmap.width, directionBitmap.height, matrix, true
                        )
                    // Rotation enlarges the arrow's bounding box, so the arrow is centred by its
                    // rotated size rather than its original size.
                    drawBitmap(
                        rotatedBitmap,
                        (result.width - rotatedBitmap.width).toFloat() / 2f,
                        ((result.height - rotatedBitmap.height).toFloat()) / 2f,
                        null
                    );
                }
                return result
            }
            return null
        }
    }
}
