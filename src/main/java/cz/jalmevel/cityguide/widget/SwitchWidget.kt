/*
 * Shows a labelled switch whose checked state is kept in the widget, not the view. bind copies
 * title, colour and isChecked onto the view and keeps the holder. User toggles write back into
 * isChecked and onCheckedChange, and setCheckedFun changes the state from code.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_switch.view.*

open class SwitchWidget(idString:String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L,idString) {
    // Set only by bind; setCheckedFun uses it to reach the current view.
    var holder: DynamicViewHolder? = null
    override val viewLayoutId: Int
        get() = R.layout.widget_switch

    open var title: String = ""
    var backgroundColor = appContext.getThemeColor(R.attr.primaryEtColor)

    var onCheckedChange:((checked:Boolean) -> Unit)? = null
    var customId = ""
    var isChecked = false

    override fun bind(holder: DynamicViewHolder) {
        this.holder = holder
        val view = holder.itemView
        with(view) {
            switchCompact.text = title

            switchCompact.setTextColor(appContext.getColor(R.color.black))
            // The listener is detached first, so restoring the stored state on a reused view does
            // not call onCheckedChange.
            switchCompact.setOnCheckedChangeListener(null)
            switchCompact.isChecked = isChecked

            switchCompact.setOnCheckedChangeListener { _,checked ->
                isChecked = checked
                onCheckedChange?.invoke(checked)
            }

            switchCompact.tint(backgroundColor)

            //do not show on / off platform text
            switchCompact.textOff = ""
            switchCompact.textOn = ""
        }
    }

    fun setCheckedFun(checked: Boolean){
        isChecked = checked
        // With a null holder (never bound), only the field changes and the next bind applies it.
        // Otherwise, this assignment fires the bound listener when the state changes, so
        // onCheckedChange runs.
        holder?.itemView?.switchCompact?.isChecked = isChecked
    }

}
