/*
 * Binds one image block row: it sizes the photo by an optional width-to-height ratio, loads it
 * through GlideUtils from a drawable resource or a URL, and then shows an optional caption and
 * click handler. Settings live in the public var fields and are read when bind runs, so they must
 * be set before the row is bound. Most steps write both the shown and the hidden state of a view,
 * so a view bound before keeps no ratio, caption or listener from an earlier bind.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cz.jalmevel.et_kutils.GlideUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable

class BlockImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int get() = R.layout.widget_block_image
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            val photo = findViewById<ImageView>(R.id.photo)

            photo.scaleType = scaleType

            // For Pair(16, 9) the ratio string becomes "16:9" and the photo's maximum constraint
            // width is set to 16.
            if (aspectRatioWH != null) {
                val imagePar: ConstraintLayout.LayoutParams =
                    findViewById<ImageView>(R.id.photo).layoutParams as ConstraintLayout.LayoutParams
                imagePar.matchConstraintMaxWidth = aspectRatioWH!!.first
                imagePar.dimensionRatio = "${aspectRatioWH!!.first}:${aspectRatioWH!!.second}"
                findViewById<ImageView>(R.id.photo).layoutParams = imagePar
            } else {
                // Resets the ratio and maximum width so that a ratio from an earlier bind of this
                // view does not remain.
                val imagePar: ConstraintLayout.LayoutParams =
                    findViewById<ImageView>(R.id.photo).layoutParams as ConstraintLayout.LayoutParams
                imagePar.matchConstraintMaxWidth = 0
                imagePar.dimensionRatio = null
                imagePar.width = -1
                imagePar.height = -2
                findViewById<ImageView>(R.id.photo).layoutParams = imagePar
            }

            // A drawable resource takes precedence; url is used only when drawableRes is null.
            if (drawableRes != null) {
                GlideUtils.load(
                    drawableRes!!, findViewById<ImageView>(R.id.photo),
                    findViewById<ProgressBar>(R.id.photoProgressBar),
                    holder.itemView.context.applicationContext, false
                )
            } else {
                GlideUtils.loadImageToView(
                    url,
                    findViewById(R.id.photo),
                    findViewById<ProgressBar>(R.id.photoProgressBar),
                    null
                ) {
                    // load the image in its original size
                    override(Int.MIN_VALUE, Int.MIN_VALUE)
                }
            }
            // Only a non-null resource changes the background; with null the view keeps whatever
            // background it already has.
            backgroundColorRes?.let {
                this.setBackgroundColor(etColor(it))
            }

            // Empty text hides the caption; otherwise the size is applied in pixels, and
            // alignment, colour and background come from textAligment, textColorRes and
            // textBackgroundColorRes.
            if (text.isNotEmpty()) {
                findViewById<TextView>(R.id.subtitleTextView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.subtitleTextView).text = text
                findViewById<TextView>(R.id.subtitleTextView).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, textSizePx
                )
                findViewById<TextView>(R.id.subtitleTextView).gravity = textAligment
                findViewById<TextView>(R.id.subtitleTextView).setTextColor(
                    context.applicationContext.getETColor(textColorRes)
                )
                findViewById<TextView>(R.id.subtitleTextView).background =
                    context.applicationContext.getETDrawable(textBackgroundColorRes)
            } else {
                findViewById<TextView>(R.id.subtitleTextView).visibility = View.GONE
            }

            // Clickability follows the listener, so the content layout is clickable only when
            // there is a handler to call.
            if (onClickListener != null) {
                findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = true
                findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(onClickListener)
            } else {
                findViewById<LinearLayout>(R.id.contentLinearLayout).isClickable = false
                findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(null)
            }
        }
    }

    /**
     * First and second are the width and height parts of the ratio; null lets the photo size
     * itself from its own params.
     */
    var aspectRatioWH: Pair<Int, Int>? = null
    var url: String = ""
    var drawableRes: Int? = null
    var text: String = ""
    var widthPx: Int = 0
    var heightPx: Int = 0
    var maxWidthPx: Int? = null
    var backgroundColorRes: Int? = null
    var textColorRes: Int = R.color.white
    var textBackgroundColorRes: Int = R.color.colorAccent
    var maxPixelRatio: Int? = null
    var scaleType: ImageView.ScaleType = ImageView.ScaleType.FIT_CENTER
    var typeface: Typeface? = null
    var textAllCaps = false
    var linkColor = R.color.white
    var textAligment= Gravity.CENTER
    var gravity = Gravity.LEFT
    /**
     * Passed to setTextSize as a pixel value, not as sp.
     */
    var textSizePx = getDp(18f)

    var lastWidget: BlockImageWidget? = null
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

}
