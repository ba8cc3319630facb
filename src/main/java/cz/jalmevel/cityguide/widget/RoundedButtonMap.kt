/*
 * Draws a single rounded button with a small map icon on its right, styled from the public fields
 * at bind time. Callers set the text, colours, size, corner radius and stroke before the widget is
 * bound. bind applies them and builds a GradientDrawable background, which it wraps in a ripple
 * only when a click listener is set. bind keeps the holder so that buttonEnable can later change
 * the enabled state and transparency of the same button.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class RoundedButtonMap : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_rounded_button_map

    var holder: MyDynamicWidget.DynamicViewHolder? = null

    var text: String = ""
    var typeface: Int = Typeface.NORMAL
    /**
     * Resolved from the app context when the widget is constructed, not at bind time.
     */
    var textColor: Int = getAppContext().getETColor(R.color.white)

    var widthPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var heightPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT


    var roundRadiusPx = 20f.getDp()
    var strokeWidthPx: Int = 0
    var strokeColor: Int = getAppContext().getThemeColor(R.color.colorAccent)
    /**
     * When null, the background shape gets no fill colour, leaving only the stroke and the rounded
     * corners.
     */
    var fillColor: Int? = null


    /**
     * Kept in sync by buttonEnable and reapplied on every bind.
     */
    var isEnable = true

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        val rootView = holder.itemView
        // set padding
        rootView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        rootView.setPadding(paddingLeftPx ?: Defaults.paddingLeft,
                paddingTopPx ?: Defaults.paddingTop,
                paddingRightPx ?: Defaults.paddingTop,
                paddingBottomPx ?: Defaults.paddingBottom)
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        this.holder = holder

        val rootView = holder.itemView
        val button = rootView.findViewById<AppCompatButton>(R.id.button)

        button.text = text

        //set typeface with original typeface
        button.setTypeface(button.typeface, typeface)

        button.setTextColor(textColor)
        button.setOnClickListener(onClickListener)


        // Sizes are written into the button's existing layout params; the WRAP_CONTENT defaults
        // let the button size itself to its text.
        button.layoutParams.height = heightPx
        button.layoutParams.width = widthPx

        VectorUtils.setCompoundDrawablesWithIntrinsicBoundsRight(getAppContext(), button, R.drawable.icon_map_small, getAppContext().getThemeColor(R.attr.primaryEtColor))

        // remove eventual root click listener
        rootView.setOnClickListener(null)
        rootView.isClickable = false

        // enable button
        buttonEnable(isEnable)

        // create rshaped background
        val shape = GradientDrawable()
        fillColor?.let { shape.setColor(it) }
        shape.cornerRadius = roundRadiusPx
        // With the default stroke width of 0, the shape is drawn without a border.
        shape.setStroke(strokeWidthPx, strokeColor)

        onClickListener?.let {
            button!!.background = DrawableUtils.getRippleDrawable(getAppContext().getETColor(R.color.ripple), shape)
        } ?: run {
            button!!.background = shape
        }
    }

    fun buttonEnable(enable: Boolean) {
        // Does nothing until bind has stored a holder.
        val rootView = holder?.itemView ?: return

        isEnable = enable
        rootView.findViewById<AppCompatButton>(R.id.button)?.isEnabled = enable
        if (isEnable) {
            rootView.findViewById<AppCompatButton>(R.id.button)?.alpha = 1f
        } else {
            // A disabled button is dimmed to a quarter of full opacity.
            rootView.findViewById<AppCompatButton>(R.id.button)?.alpha = 0.25f
        }
    }
}
