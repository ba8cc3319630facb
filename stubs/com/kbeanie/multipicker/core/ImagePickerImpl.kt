// Stand-in for com.kbeanie:multipicker ImagePickerImpl (common base of the pickers); the served builds need android.support.
// Only the members called: hands the chosen image's path (copied into the app's storage, scaled down) to the callback.
package com.kbeanie.multipicker.core

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenImage
import java.io.File
import java.io.FileOutputStream

abstract class ImagePickerImpl(protected val fragment: Fragment, protected val requestCode: Int) {

    private var cacheLocation: Int = CACHE_LOCATION_INTERNAL_APP_DIR
    private var callback: ImagePickerCallback? = null
    /**
     * Stored but never read here, so no metadata is made; the library's ChosenImage carries width,
     * height and orientation, filled in when this is true.
     */
    private var generateMetadata = true
    private var maxWidth = -1
    private var maxHeight = -1
    private var quality = 100
    private var path: String? = null

    fun setCacheLocation(cacheLocation: Int) {
        this.cacheLocation = cacheLocation
    }

    fun setImagePickerCallback(callback: ImagePickerCallback) {
        this.callback = callback
    }

    fun shouldGenerateMetadata(generateMetadata: Boolean) {
        this.generateMetadata = generateMetadata
    }

    fun ensureMaxSize(width: Int, height: Int) {
        maxWidth = width
        maxHeight = height
    }

    fun setQuality(quality: Int) {
        this.quality = quality
    }

    /** Path of the camera output file kept over a process death */
    fun reinitialize(path: String?) {
        this.path = path
    }

    /** Processes the picker's result off the main thread; the callback is called on the main thread */
    fun submit(data: Intent?) {
        val context = fragment.requireContext().applicationContext
        val uris = mutableListOf<Uri>()
        val clip = data?.clipData
        if (clip != null) {
            for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { uris.add(it) }
        } else {
            data?.data?.let { uris.add(it) }
        }
        if (uris.isEmpty()) path?.let { uris.add(Uri.fromFile(File(it))) }
        Thread {
            val result = try {
                uris.map { process(context, it) }
            } catch (e: Exception) {
                post { callback?.onError(e.message) }
                return@Thread
            }
            post { callback?.onImagesChosen(result) }
        }.start()
    }

    private fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }

    private fun process(context: Context, uri: Uri): ChosenImage {
        val dir = File(cacheDir(context), "multipicker").apply { mkdirs() }
        val original = File(dir, "IMG_${System.currentTimeMillis()}_${uri.lastPathSegment?.hashCode() ?: 0}.jpg")
        val input = if (uri.scheme == "file") File(uri.path!!).inputStream() else context.contentResolver.openInputStream(uri)
            ?: throw IllegalStateException("Cannot read $uri")
        input.use { stream -> FileOutputStream(original).use { stream.copyTo(it) } }

        if (maxWidth > 0 && maxHeight > 0) {
            scale(original, original, maxWidth, maxHeight)
        }
        val thumbnail = File(dir, "thumb_${original.name}")
        scale(original, thumbnail, THUMBNAIL_SIZE, THUMBNAIL_SIZE)

        return ChosenImage().apply {
            originalPath = original.absolutePath
            thumbnailPath = thumbnail.absolutePath
        }
    }

    private fun scale(source: File, target: File, width: Int, height: Int) {
        val bitmap = BitmapFactory.decodeFile(source.absolutePath) ?: return
        val ratio = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height, 1f)
        val scaled = if (ratio < 1f) {
            Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1), (bitmap.height * ratio).toInt().coerceAtLeast(1), true)
        } else bitmap
        if (scaled === bitmap && source == target) return
        FileOutputStream(target).use { scaled.compress(Bitmap.CompressFormat.JPEG, quality, it) }
    }

    protected fun cacheDir(context: Context): File =
        if (cacheLocation == CACHE_LOCATION_INTERNAL_APP_DIR) context.filesDir else context.cacheDir

    companion object {
        const val CACHE_LOCATION_INTERNAL_APP_DIR = 400
        private const val THUMBNAIL_SIZE = 240
    }
}
