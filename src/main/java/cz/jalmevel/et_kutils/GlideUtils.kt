package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

object GlideUtils {

    /**
     * Loads a drawable resource into the view
     * @param progressBar shown while loading, hidden afterwards
     * @param centerCrop crop the image to fill the view
     */
    fun load(drawableRes: Int, imageView: ImageView, progressBar: ProgressBar?, context: Context, centerCrop: Boolean) {
        loadAny(drawableRes, imageView, progressBar, context, centerCrop)
    }

    /**
     * Loads an image from an url (or a local path) into the view
     * @param progressBar shown while loading, hidden afterwards
     * @param centerCrop crop the image to fill the view
     */
    fun load(url: String, imageView: ImageView, progressBar: ProgressBar?, context: Context, centerCrop: Boolean) {
        loadAny(url, imageView, progressBar, context, centerCrop)
    }

    /**
     * Shared by both load overloads. Glide picks the loader from the model type, a resource Int or
     * a String.
     */
    private fun loadAny(model: Any, imageView: ImageView, progressBar: ProgressBar?, context: Context, centerCrop: Boolean) {
        // Shown before the request starts. The listener hides it on success and on failure.
        progressBar?.visibility = View.VISIBLE
        var request = Glide.with(context)
            .load(model)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder)
            .listener(progressListener(progressBar))
        // Reassigned because Glide options return the builder to continue the request with.
        if (centerCrop) request = request.centerCrop()
        request.into(imageView)
    }

    /**
     * Loads an image from an url into the view
     * @param progressBar shown while loading, hidden afterwards
     * @param placeholderRes drawable shown while loading and on error (the default placeholder if null)
     * @param options further changes of the Glide request (size, transformations...)
     */
    fun loadImageToView(
        url: String?,
        imageView: ImageView,
        progressBar: ProgressBar?,
        placeholderRes: Int?,
        options: (RequestBuilder<Drawable>.() -> RequestBuilder<Drawable>)? = null
    ) {
        progressBar?.visibility = View.VISIBLE
        var request = Glide.with(imageView.context)
            .load(url)
            .placeholder(placeholderRes ?: R.drawable.placeholder)
            .error(placeholderRes ?: R.drawable.placeholder)
            .listener(progressListener(progressBar))
        // options runs after placeholder, error and listener are set, so it can replace them,
        // including the listener that hides progressBar.
        options?.let { request = request.it() }
        request.into(imageView)
    }

    /**
     * A new listener for each request, so each call hides only its own progressBar.
     */
    private fun progressListener(progressBar: ProgressBar?) = object : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            progressBar?.visibility = View.GONE
            // Returning false lets Glide still show the error drawable.
            return false
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            progressBar?.visibility = View.GONE
            // Returning false lets Glide put the resource into the target as usual.
            return false
        }
    }
}
