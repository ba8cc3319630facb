/*
 * A list row for a ticket: the caller fills the public fields, and bind writes them into the
 * WidgetTicketBinding views of a recycled holder. getHash joins the title, subtitle, thumbnail
 * URL, status text and status colour. The title colour, the default icon and showBackgroudIcon are
 * not part of the hash. bind also resets the thumbnail each time: it cancels the earlier Glide
 * load, then shows the default icon or starts a new load with a progress bar.
 */
package cz.jalmevel.et_kutils.tickets

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.databinding.WidgetTicketBinding
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Row of a ticket list: thumbnail (or a default icon), title, subtitle and a coloured status label.
 */
class TicketWidget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr) {

    var titleText: String = ""
    var subtitleText: String = ""
    /**
     * Applied only when set; null leaves the view's current text colour unchanged.
     */
    var titleTextColor: Int? = null
    var thumbnailUrl: String? = null
    var defaultIconDrawable: Drawable? = null
    var showBackgroudIcon = false
    var statusText: String? = null
    var statusBgColor: Int? = null

    override val viewLayoutId: Int get() = R.layout.widget_ticket

    /**
     * Nulls print as "null". Example: title "A", empty subtitle, no URL, status "Open" and no
     * colour give "A||null|Open|null".
     */
    override fun getHash(): String = "$titleText|$subtitleText|$thumbnailUrl|$statusText|$statusBgColor"

    override fun bind(holder: DynamicViewHolder) {
        val binding = WidgetTicketBinding.bind(holder.itemView)
        binding.textTitle.text = titleText
        titleTextColor?.let { binding.textTitle.setTextColor(it) }
        binding.textSubtitle.text = subtitleText
        binding.textSubtitle.visible(subtitleText.isNotBlank())

        binding.statusCardView.visible(!statusText.isNullOrBlank())
        binding.statusTextView.text = statusText
        statusBgColor?.let { binding.statusCardView.setCardBackgroundColor(it) }

        binding.imageThumbBg.visible(showBackgroudIcon)
        // Cancels any pending or finished load on this ImageView from an earlier bind, so a late
        // result cannot land on the reused row.
        Glide.with(appContext).clear(binding.imageThumb)
        // For a null or blank URL no load starts: the progress bar hides and the default icon
        // shows. If that icon is null too, the image view is left empty.
        if (thumbnailUrl.isNullOrBlank()) {
            binding.progressBar.visibility = View.GONE
            binding.imageThumb.setImageDrawable(defaultIconDrawable)
            return
        }
        binding.progressBar.visibility = View.VISIBLE
        Glide.with(appContext)
            .load(thumbnailUrl)
            .centerCrop()
            .error(defaultIconDrawable)
            .listener(object : RequestListener<Drawable> {
                // Both callbacks return false, so Glide still puts the image or the error drawable
                // into the view; they only hide the progress bar.
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    binding.progressBar.visibility = View.GONE
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    binding.progressBar.visibility = View.GONE
                    return false
                }
            })
            .into(binding.imageThumb)
    }
}
