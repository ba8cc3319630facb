/*
 * Shows a labelled checkbox and reads its checked state from the bound view instead of storing it.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.CheckBox

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import kotlinx.android.synthetic.main.widget_checkbox.view.*

class CheckBoxWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {
    override val viewLayoutId: Int get() = R.layout.widget_checkbox

    // False until bind has stored the checkbox view.
    val checked: Boolean
        get(){
            checkBoxHelper?.let { checkBox ->
                return checkBox.isChecked
            }
            return false;
        }
    var label: String = ""
    // Set in bind and holds the last bound view.
    var checkBoxHelper:CheckBox? = null

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        view.checkBox.text = label

        checkBoxHelper = view.checkBox
    }
}
