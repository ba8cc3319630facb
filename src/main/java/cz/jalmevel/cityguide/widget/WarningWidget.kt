/*
 * Shows a warning message in a list of dynamic widgets. The caller sets text, and bind copies it
 * into the layout's TextView after the base default binding.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class WarningWidget(pid: Long = -1L)
    : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    id = pid,
    idString = pid.toString()
) {

    var text: String = ""

    /**
     * Sets all four paddings to zero rather than leaving them null.
     */
    override var paddingLeftPx: Int? = 0
    override var paddingRightPx: Int? = 0
    override var paddingTopPx: Int? = 0
    override var paddingBottomPx: Int? = 0

    override val viewLayoutId = R.layout.widget_warning

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        holder.itemView.findViewById<TextView>(R.id.textWarning).text = text
    }
}
