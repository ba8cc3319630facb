/*
 * Binds an image row with a floating action button onto the widget_image_with_button layout of a
 * reused view holder. bind sizes the photo and loads it either from drawableRes through GlideUtils
 * or from url through Glide with a placeholder. It then sets the button icon and attaches
 * onClickListener to the button only, not to the image.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide

import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.visible

import kotlinx.android.synthetic.main.widget_image_with_button.view.*

open class ImageWidgetWithButton : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var url = ""
    open var scaleType = ImageView.ScaleType.CENTER_CROP
    open var heightPx = 200
    open var widthPx = ViewGroup.LayoutParams.MATCH_PARENT
    var drawableRes: Int? = null
    var backgroundColorRes: Int? = null

    @DrawableRes
    var buttonRes: Int = R.drawable.ic_add

    var linkColor = R.color.white

    override val viewLayoutId: Int get() {
        return R.layout.widget_image_with_button
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with (holder.itemView) {
            photo.scaleType = scaleType
            photo.layoutParams.height = heightPx
            photo.layoutParams.width = widthPx
            backgroundColorRes?.let {
                setBackgroundColor(etColor(it))
            }

            // A local resource takes priority over url; on this path the progress bar is passed to
            // GlideUtils.load instead of being hidden here.
            if (drawableRes != null) {
                GlideUtils.load(drawableRes!!, photo, photoProgressBar, holder.itemView.context.applicationContext, true)
            } else {
                Glide.with(appContext)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .into(photo)
                photoProgressBar.visible(false)
            }

            // Set on every bind so that a reused holder does not keep the previous item's icon.
            floatingActionButton.setImageResource(buttonRes)

            // Clickability is cleared explicitly because setOnClickListener(null) leaves the
            // button clickable.
            if (onClickListener != null) {
                floatingActionButton.isClickable = true
                floatingActionButton.setOnClickListener(onClickListener)
            } else {
                floatingActionButton.isClickable = false
                floatingActionButton.setOnClickListener(null)
            }
        }
    }
}
