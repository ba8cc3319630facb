package cz.jalmevel.et_kutils

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

object BitmapUtils {

    /**
     * Adds a soft shadow around the bitmap
     * @param bitmap source bitmap
     * @param size shadow size in px (the result is larger by [size] on every side)
     * @return new bitmap with the shadow drawn under the source
     */
    fun doShadow(bitmap: Bitmap, size: Int): Bitmap {
        // Zero or negative size returns the same bitmap instance, not a copy, so don't recycle it
        // separately.
        if (size <= 0) return bitmap
        // Example: a 100x50 bitmap with size 10 gives a 120x70 result.
        val result = Bitmap.createBitmap(bitmap.width + 2 * size, bitmap.height + 2 * size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)

        val blurPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        blurPaint.maskFilter = BlurMaskFilter(size.toFloat(), BlurMaskFilter.Blur.NORMAL)
        val offset = IntArray(2)
        // Blurring can spread the mask past the source, and offset receives where the mask starts
        // relative to it.
        val shadow = bitmap.extractAlpha(blurPaint, offset)

        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        shadowPaint.color = Color.argb(128, 0, 0, 0)
        // Shifted down by an extra third of size (3 px for size 10), so the shadow falls below the
        // image.
        canvas.drawBitmap(shadow, (size + offset[0]).toFloat(), (size + offset[1] + size / 3).toFloat(), shadowPaint)
        shadow.recycle()

        // Drawn last so the source covers the shadow.
        canvas.drawBitmap(bitmap, size.toFloat(), size.toFloat(), null)
        return result
    }

    /**
     * Crops the bitmap into a circle (centered, diameter = shorter side)
     * @return cropped bitmap, or null for an empty bitmap
     */
    fun getCroppedBitmap(bitmap: Bitmap): Bitmap? {
        val diameter = minOf(bitmap.width, bitmap.height)
        // createBitmap throws for a zero size, so an empty bitmap returns null first.
        if (diameter <= 0) return null
        val output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // Centres the square crop. A 200x100 bitmap gives left 50 and top 0.
        val left = (bitmap.width - diameter) / 2
        val top = (bitmap.height - diameter) / 2
        val src = Rect(left, top, left + diameter, top + diameter)
        val dst = Rect(0, 0, diameter, diameter)

        canvas.drawARGB(0, 0, 0, 0)
        paint.color = Color.WHITE
        canvas.drawCircle(diameter / 2f, diameter / 2f, diameter / 2f, paint)
        // SRC_IN keeps bitmap pixels only where the white circle was drawn, so the corners stay
        // transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, src, dst, paint)
        return output
    }
}
