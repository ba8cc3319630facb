/*
 * Exposes BitmapUtils.getCroppedBitmap as a Bitmap extension.
 */
package cz.jalmevel.et_kutils

import android.graphics.Bitmap

/**
 * Create cropped bitmap
 */
fun Bitmap.getCroppedBitmap(): Bitmap? {
    return  BitmapUtils.getCroppedBitmap(this)
}
