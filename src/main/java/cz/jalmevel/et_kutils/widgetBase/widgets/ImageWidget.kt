/*
 * Binds one configurable image row onto the widget_image layout of a reused view holder: callers
 * set the public properties first, and bind then copies them onto the views. The photo comes from
 * drawableRes when it is set, and otherwise from url through Glide with a placeholder. An optional
 * subtitle and a click handler on the content container are applied after the image.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible

import kotlinx.android.synthetic.main.widget_image.view.*

open class ImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    // Used only when drawableRes is null; a failed or missing load shows the placeholder drawable.
    var url = ""
    open var scaleType = ImageView.ScaleType.CENTER_CROP
    // Raw pixels written straight into the layout params, so the default 200 is not
    // density-scaled.
    open var heightPx = 200
    open var widthPx = ViewGroup.LayoutParams.MATCH_PARENT
    var maxWidthPx: Int? = null
    var maxPixelRatio: Int? = null
    // When non-null, this takes priority over url and no Glide request is made.
    var drawableRes: Int? = null
    var backgroundColorRes: Int? = null

    var text = ""
    var textAligment: Int = Gravity.CENTER
    var gravity: Int = Gravity.LEFT
    var typeface: Typeface? = null
    var textAllCaps = false
    // Passed to setTextSize with COMPLEX_UNIT_PX, so the value must already be in pixels.
    var textSizePx = getDp(18f)
    var textColorRes = R.color.white
    var textBackgroundColorRes = R.color.colorAccent
    var linkColor = R.color.white

    override val viewLayoutId: Int get() {
        return R.layout.widget_image
    }

    // Views are rewritten on each call because the holder may be reused from another item;
    // maxWidthPx and backgroundColorRes are applied only when non-null.
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with (holder.itemView) {
            photo.scaleType = scaleType
            photo.layoutParams.height = heightPx
            photo.layoutParams.width = widthPx
            maxWidthPx?.let {
                photo.maxWidth = it
            }
            backgroundColorRes?.let {
                setBackgroundColor(etColor(it))
            }

            if (drawableRes != null) {
                // The !! is needed because a mutable property cannot be smart-cast after its null
                // check.
                photo.setImageDrawable(appContext.getETDrawable(drawableRes!!))
                photoProgressBar.visible(false)

            } else {
                Glide.with(appContext)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fallback(R.drawable.placeholder)
                    .into(photo)
                // The progress bar is hidden as soon as the request is queued, not when the image
                // finishes.
                photoProgressBar.visible(false)
            }

            if (text.isNotEmpty()) {
                subtitleTextView.visibility = View.VISIBLE
                subtitleTextView.text = text
                subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
                subtitleTextView.gravity = textAligment
                subtitleTextView.setTextColor(holder.itemView.context.applicationContext.getETColor(textColorRes))
                subtitleTextView.background = holder.itemView.context.applicationContext.getETDrawable(textBackgroundColorRes)
            } else {
                subtitleTextView.visibility = View.GONE
            }


            // isClickable is set in both branches because setOnClickListener(null) does not turn
            // clickability off.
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
