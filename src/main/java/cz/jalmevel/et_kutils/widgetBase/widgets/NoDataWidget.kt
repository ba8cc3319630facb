/*
 * Shows text on a button topped by a refresh icon tinted with the resColor color resource. Tapping
 * the button runs the widget's onClickListener. Binding also copies text into searchText.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import androidx.appcompat.widget.AppCompatButton

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.VectorUtils

class NoDataWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var text: String = ""
    var resColor: Int = R.color.black

    override val viewLayoutId: Int get() = R.layout.widget_no_data

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        // Sets searchText on each bind, so it follows the current value of text.
        searchText = text
        VectorUtils.setCompoundDrawablesWithIntrinsicBoundsTop(
            holder.itemView.context,
            holder.itemView.findViewById<AppCompatButton>(R.id.button),
            R.drawable.ic_refresh,
            appContext.getETColor(resColor)
        )
        holder.itemView.findViewById<AppCompatButton>(R.id.button).setOnClickListener(onClickListener)
        holder.itemView.findViewById<AppCompatButton>(R.id.button)?.text = text
    }

}
