/*
 * Shows an info card with a tinted info icon beside its title and a message from a string
 * resource, which defaults to the waste info message.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class WasteInfoWidget(
    private val messageRes: Int = R.string.waste_info_message
) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_waste_info

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.wasteInfoTitle)
            .setCompoundDrawablesRelative(
                view.context.getETDrawable(
                    R.drawable.icon_info_00,
                    view.context.getETColor(R.color.primaryEtColor)
                )?.apply {
                    // setCompoundDrawablesRelative uses the drawable's bounds as they are, so the
                    // bounds are set here to a 24 dp square. If the drawable is null, the start
                    // slot stays empty.
                    setBounds(0, 0, 24.getDp(), 24.getDp())
                },
                null,
                null,
                null
            )
        view.findViewById<TextView>(R.id.wasteInfoMessage).setText(messageRes)
    }
}
