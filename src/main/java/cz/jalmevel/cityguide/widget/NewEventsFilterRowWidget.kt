/*
 * Binds a titled switch row whose state is kept in the widget's checked field, so the choice
 * outlives view recycling and can be read back from the widget afterwards.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NewEventsFilterRowWidget(): MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_filter_row

    var checked: Boolean = false
    var title: String? = null
    var value: String? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.textRow).text = title
            findViewById<SwitchCompat>(R.id.switchFilter).apply {
                // Clearing the listener first stops the isChecked restore from firing a listener
                // left by an earlier bind. Such a listener would write into another widget's
                // checked field.
                setOnCheckedChangeListener(null)
                isChecked = checked
                // Each toggle writes straight back to checked; value is left untouched here.
                setOnCheckedChangeListener { buttonView, isChecked ->
                    checked = isChecked
                }
                textOn = ""
                textOff = ""
            }
        }
    }
}
