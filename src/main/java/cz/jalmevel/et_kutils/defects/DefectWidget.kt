/*
 * Binds one list row: the title, a subtitle hidden when blank, and a thumbnail loaded with Glide.
 * The thumbnail comes from a local file if it exists, otherwise from a non-blank url. A
 * placeholder background stays visible when there is no source or loading fails, and a progress
 * bar shows only while loading. getHash joins all four displayed fields, so a change to any of
 * them changes the hash.
 */
package cz.jalmevel.et_kutils.defects

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.databinding.WidgetDefectBinding
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import java.io.File

/**
 * Row of the defect list: thumbnail of the defect photo, title and subtitle.
 */
class DefectWidget(id: Long, defectId: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, defectId) {

    var titleText: String = ""
    var subtitleText: String = ""
    var thumbnailUrl: String? = null
    var thumbnailPath: String? = null

    override val viewLayoutId: Int get() = R.layout.widget_defect

    override fun getHash(): String = "$titleText|$subtitleText|$thumbnailUrl|$thumbnailPath"

    override fun bind(holder: DynamicViewHolder) {
        val binding = WidgetDefectBinding.bind(holder.itemView)
        binding.textTitle.text = titleText
        binding.textSubtitle.text = subtitleText
        binding.textSubtitle.visible(subtitleText.isNotBlank())

        // Cancels a load still pending from the row's earlier binding, so a recycled view cannot
        // receive an old image.
        Glide.with(appContext).clear(binding.imageThumb)
        // the local thumbnail is preferred, the image url is the fallback
        val source: Any? = thumbnailPath?.let { File(it) }?.takeIf { it.exists() }
            ?: thumbnailUrl?.takeIf { it.isNotBlank() }
        binding.imageThumbBg.visible(source == null)
        if (source == null) {
            // Clearing the drawable removes any image left from the row's earlier binding.
            binding.imageThumb.setImageDrawable(null)
            binding.progressBar.visibility = View.GONE
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        Glide.with(appContext)
            .load(source)
            .centerCrop()
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    binding.progressBar.visibility = View.GONE
                    binding.imageThumbBg.visible(true)
                    // Returning false lets Glide go on with its usual failure handling for the
                    // target.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    binding.progressBar.visibility = View.GONE
                    // Returning false lets Glide set the drawable into the view itself.
                    return false
                }
            })
            .into(binding.imageThumb)
    }
}
