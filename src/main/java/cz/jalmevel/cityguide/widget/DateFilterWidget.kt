/*
 * A date filter chip. bind copies the label texts, the click listeners and one of two color
 * schemes onto the view. A selected chip uses the activated colors and shows the cancel icon. An
 * unselected chip uses the deactivated colors and hides that icon. The holder is remembered, so
 * update() can re-apply changed properties without a new bind from the list.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class DateFilterWidget() : MyNoIdDynamicWidget<DynamicViewHolder>()
{
    /**
     * This stays null until the first bind, so update() does nothing before then.
     */
    var lastHolder: DynamicViewHolder? = null

    var onClick: View.OnClickListener? = null
    var onCancelClick: View.OnClickListener? = null
    var selected: Boolean = false
    var from: String = "od:"
    var text: String = "Zvolte datum"
    /**
     * activatedTextColor and deactivatedBg hold resource ids that bind resolves through
     * getETColor. activatedBg and deactivatedTextColor already hold resolved theme colors. A new
     * value must match its field's kind.
     */
    var activatedTextColor: Int = R.color.white
    var activatedBg: Int = appContext.getThemeColor(R.attr.primaryEtColor)
    var deactivatedTextColor: Int = appContext.getThemeColor(R.attr.primaryEtColor)
    var deactivatedBg: Int = R.color.white

    override val viewLayoutId = R.layout.widget_date_filter

    /**
     * Rebinds the last holder so that the property changes show.
     */
    fun update() {
        lastHolder?.let { bind(it) }
    }

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        val view = holder.itemView

        view.findViewById<TextView>(R.id.textFrom).text = from
        view.findViewById<TextView>(R.id.textDate).text = text

        // Passing a null listener clears any listener set earlier.
        view.findViewById<LinearLayout>(R.id.container).setOnClickListener(onClick)
        view.findViewById<AppCompatImageView>(R.id.imgCancel).setOnClickListener(onCancelClick)

        // The cancel icon is built with deactivatedTextColor in both states.
        view.findViewById<AppCompatImageView>(R.id.imgCancel)?.setImageDrawable(
                appContext.getETDrawable(
                        R.drawable.ic_cancel,
                        deactivatedTextColor))

        // Only this branch uses activatedBg directly as a color value. Every other color is
        // resolved from an id.
        if (selected) {
            view.findViewById<LinearLayout>(R.id.container).setBackgroundColor(activatedBg)
            view.findViewById<TextView>(R.id.textFrom).setTextColor(appContext.getETColor(activatedTextColor))
            view.findViewById<TextView>(R.id.textDate).setTextColor(appContext.getETColor(activatedTextColor))
            view.findViewById<AppCompatImageView>(R.id.imgCancel).visible(true)
        } else {
            view.findViewById<LinearLayout>(R.id.container).setBackgroundColor(appContext.getETColor(deactivatedBg))
            view.findViewById<TextView>(R.id.textFrom).setTextColor(appContext.getETColor(deactivatedTextColor))
            view.findViewById<TextView>(R.id.textDate).setTextColor(appContext.getETColor(deactivatedTextColor))
            view.findViewById<AppCompatImageView>(R.id.imgCancel).visible(false)
        }

    }
}
