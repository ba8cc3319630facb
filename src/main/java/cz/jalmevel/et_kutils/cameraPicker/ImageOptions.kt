/*
 * Writes a captured bitmap to a file whose folder, name prefix, format, quality and maximum size
 * come from PhotoProperties. savePicture resolves the folder and builds a timestamped name with
 * the format's extension. It then scales the bitmap down to fit the limits, keeping its aspect
 * ratio, compresses it and returns the file's uri, or null after logging a write failure.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import timber.log.Timber

/**
 * Saves the taken photos as [PhotoProperties] say (folder, size, format, quality)
 */
class ImageOptions(val properties: PhotoProperties, val context: Context) {

    /** Folder of the saved photos */
    val directory: File
        get() = when (properties.location) {
            Location.CACHE -> context.cacheDir
            Location.INTERNAL -> context.filesDir
            // When external storage gives no folder (null), internal files are used instead;
            // CUSTOM without a path falls back the same way.
            Location.EXTERNAL -> context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
            Location.CUSTOM -> properties.customPath?.let { File(it) } ?: context.filesDir
        }

    private val extension: String
        get() = when (properties.format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }

    /**
     * Scales the bitmap down to the maximum size and saves it
     * @return uri of the saved file, null when it could not be written
     */
    fun savePicture(bitmap: Bitmap): Uri? {
        val dir = directory
        dir.mkdirs()
        val file = File(dir, "${properties.name}_${System.currentTimeMillis()}.$extension")
        val scaled = scale(bitmap)
        return try {
            FileOutputStream(file).use { scaled.compress(properties.format, properties.quality, it) }
            Uri.fromFile(file)
        } catch (e: IOException) {
            Timber.e(e, "Saving photo failed")
            null
        }
    }

    private fun scale(bitmap: Bitmap): Bitmap {
        var maxWidth = properties.maxWidth ?: return bitmap
        var maxHeight = properties.maxHeight ?: return bitmap
        // A bitmap taller than it is wide swaps the limits, so 1920x1080 becomes 1080x1920 for a
        // portrait photo.
        if (bitmap.height > bitmap.width && maxWidth > maxHeight) {
            // portrait photo
            val w = maxWidth
            maxWidth = maxHeight
            maxHeight = w
        }
        // The smaller ratio makes both sides fit: 4000x3000 into 1920x1080 gives min(0.48, 0.36) =
        // 0.36, so 1440x1080; a ratio of 1 or more never enlarges the bitmap.
        val ratio = minOf(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height)
        if (ratio >= 1f) return bitmap
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * ratio).toInt().coerceAtLeast(1),
            (bitmap.height * ratio).toInt().coerceAtLeast(1),
            true
        )
    }
}
