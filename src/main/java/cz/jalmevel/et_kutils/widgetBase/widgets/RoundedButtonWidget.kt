/*
 * Describes one list row holding a single rounded button whose text, icon, colours, size, border
 * and enabled state are set through public properties before binding. bind copies them onto the
 * inner button, builds its rounded background and keeps the holder, so buttonEnable can later
 * change the bound view. bindDefault applies only the row padding, using Defaults where a padding
 * is unset.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup

import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor

import kotlinx.android.synthetic.main.widget_rounded_button.view.*

class RoundedButtonWidget(
        val idStr: String = ""
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr) {

    override val viewLayoutId: Int get() = R.layout.widget_rounded_button

    // Set by bind; buttonEnable does nothing while this is still null.
    var holder: MyDynamicWidget.DynamicViewHolder? = null

    var text: String = ""
    var typeface: Int = Typeface.NORMAL
    var textColor: Int = getAppContext().getETColor(R.color.white)
    var imageSrc: Int? = null

    var widthPx = ViewGroup.LayoutParams.WRAP_CONTENT
    var heightPx = ViewGroup.LayoutParams.WRAP_CONTENT

    var fillColor: Int? = null
    var roundRadiusPx: Float = getDp(20f)
    var strokeWidthPx: Int = 0
    var strokeColor: Int = getAppContext().getETColor(R.color.colorAccent)

    var isEnable = true

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {

        getAppContext().getETColor(bgColor ?: Defaults.backgroundColor)

        holder.itemView.setPadding(
                paddingLeftPx ?: Defaults.paddingLeft,
                paddingTopPx ?: Defaults.paddingTop,
                paddingRightPx ?: Defaults.paddingTop,
                paddingBottomPx ?: Defaults.paddingBottom)

    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        this.holder = holder
        holder.itemView.run {

            button.text = text
            // Keeps the button's current font and changes only its style, such as Typeface.BOLD.
            button.setTypeface(button.typeface, typeface)

            button.setTextColor(textColor)
            button.setOnClickListener(onClickListener)
            button.layoutParams.height = heightPx
            button.layoutParams.width = widthPx

            // The row itself is made non-clickable so only the button handles taps.
            setOnClickListener(null)
            isClickable = false

            buttonEnable(isEnable)

            imageSrc?.apply {
                // The icon is drawn left of the text and tinted with textColor.
                VectorUtils.setCompoundDrawablesWithIntrinsicBoundsLeft(getAppContext(), button, this, textColor)
                button.compoundDrawablePadding = getDp(8)
            }

            val drawable = GradientDrawable()
            fillColor?.apply {
                drawable.setColor(this)
            }
            drawable.cornerRadius = roundRadiusPx
            // With the default width of 0 no border is drawn.
            drawable.setStroke(strokeWidthPx, strokeColor)

            // Ripple feedback only when the button has a click listener
            onClickListener?.apply {
                button.background = DrawableUtils.getRippleDrawable(getAppContext().getETColor(R.color.ripple), drawable)
            } ?: button.setBackground(drawable)
        }
    }

    fun buttonEnable(enable: Boolean) {
        holder?.apply {
            itemView?.apply {

                // isEnable is stored only once a holder is bound, so a call before bind leaves it
                // unchanged.
                isEnable = enable
                button?.apply { setEnabled(enable)}
                // Disabled button is shown dimmed
                if (isEnable) {
                    button?.apply { setAlpha(1f)}
                } else {
                    // Alpha 0.25 leaves a disabled button at a quarter of full opacity.
                    button?.apply { setAlpha(0.25f)}
                }
            }
        }
    }

}
