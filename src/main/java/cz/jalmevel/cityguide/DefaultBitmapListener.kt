package cz.jalmevel.cityguide

import android.graphics.Bitmap
import android.view.View
import android.widget.ProgressBar

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide listener of a bitmap load: hides the progress bar when the image is ready or failed, and calls [onFail] on failure.
 */
class DefaultBitmapListener(private val progressBar: ProgressBar?, private val onFail: (() -> Unit)?) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        progressBar?.visibility = View.GONE
        onFail?.invoke()
        // Returning false lets Glide still pass the failure on to the target.
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        progressBar?.visibility = View.GONE
        // Returning false lets Glide still set the bitmap on the target.
        return false
    }

    companion object {
        /**
         * Without onFail, a failure only hides the progress bar.
         */
        fun instance(progressBar: ProgressBar?, onFail: (() -> Unit)? = null): DefaultBitmapListener = DefaultBitmapListener(progressBar, onFail)
    }
}
