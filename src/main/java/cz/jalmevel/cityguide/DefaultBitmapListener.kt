package cz.jalmevel.cityguide

import android.graphics.Bitmap
import android.widget.ProgressBar
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import cz.jalmevel.et_kutils.visible

/**
 * Glide listener for bitmap loads: hides the progress bar once the image is there or has failed,
 * and calls [onFail] when it failed (e.g. to show a fallback instead of the image).
 */
class DefaultBitmapListener private constructor(
    private val progressBar: ProgressBar?,
    private val onFail: (() -> Unit)?
) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        progressBar?.visible(false)
        onFail?.invoke()
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        progressBar?.visible(false)
        return false
    }

    companion object {
        fun instance(progressBar: ProgressBar?, onFail: (() -> Unit)? = null): DefaultBitmapListener =
            DefaultBitmapListener(progressBar, onFail)
    }
}
