/*
 * Configures a list item that shows one image, optionally with a caption, plus an optional click
 * handler on its content layout. Callers set the public properties first. bind then copies them
 * onto the inflated widget_circle_image views. A drawable resource, when set, is loaded instead of
 * url, and the caption appears only for non-empty text. Each branch in bind writes view state both
 * ways, so a reused view is reset rather than keeping values from a previous bind.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import com.bumptech.glide.Glide

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_circle_image.view.*

class CircleImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    // When non-null, this takes precedence over url in bind, and url is then ignored.
    @DrawableRes
    var drawableRes: Int? = null
    var url = ""
    // These pixel sizes are written straight into the photo's layout params, so width may also be
    // a LayoutParams constant such as MATCH_PARENT.
    var heightPx = 200
    var widthPx = ViewGroup.LayoutParams.MATCH_PARENT

    var text = ""
    var textAllCaps = false
    var textAligment = Gravity.CENTER

    var gravity = Gravity.LEFT
    // bind applies this with COMPLEX_UNIT_PX, so the stored value is read as pixels, not sp.
    var textSizePx = getDp(18f)
    @ColorRes
    var textColorRes = R.color.white
    @ColorRes
    var textBackgroundColorRes = R.color.colorAccent
    var scaleType = ImageView.ScaleType.CENTER_CROP

    var typeface: Typeface? = null

    @ColorRes
    var linkColor = R.color.white

    override val viewLayoutId = R.layout.widget_circle_image


    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.run {
            photo.scaleType = scaleType

            // This mutates the existing layout params in place rather than assigning new ones.
            photo.layoutParams.height = heightPx
            photo.layoutParams.width = widthPx

            if (drawableRes != null) {
                GlideUtils.load(drawableRes!!, photo, photoProgressBar,
                        holder.itemView.context.applicationContext, true)
            } else {
                // In the remote branch, the placeholder shows while loading, on a load error and
                // for a null model, and the loaded image is cropped to a circle.
                Glide.with(cz.jalmevel.et_kutils.appContext)
                        .load(url)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .circleCrop()
                        .fallback(R.drawable.placeholder)
                        .into(photo)
                // This branch never updates the progress bar, so the bar is hidden right away.
                photoProgressBar.visible(false)
            }

            if (text.isNotEmpty()) {
                subtitleTextView.visibility = View.VISIBLE
                subtitleTextView.text = text

                // The size is given in raw pixels to match textSizePx.
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                subtitleTextView.gravity = textAligment
                subtitleTextView.setTextColor(holder.itemView.context.applicationContext.getETColor(textColorRes))
                subtitleTextView.background = holder.itemView.context.applicationContext.getETDrawable(textBackgroundColorRes)
            } else {
                // GONE removes the caption from layout, so empty text leaves no gap.
                subtitleTextView.visibility = View.GONE
            }

            // onClickListener comes from the base class, and clickability follows whether one is
            // set, so a reused view loses a stale handler.
            if (onClickListener != null) {
                contentLinearLayout.isClickable = true
                contentLinearLayout.setOnClickListener(onClickListener)
            } else {
                contentLinearLayout.isClickable = false
                contentLinearLayout.setOnClickListener(null)
            }
        }
    }


}
