/*
 * Renders a survey question as a collapsible list of check boxes, one for each choice in the
 * inherited element. After the base class fills in the title, bind rebuilds the boxes and applies
 * the stored expanded flag without animation. It then wires the title row to flip that flag and
 * animate the list open or shut with expand and collapse.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class CheckBoxSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId = R.layout.widget_checkbox_survay

    override fun setResult(json: String) {
        TODO("not implemented")
    }

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)
        val view = holder.itemView
        // A recycled holder can still hold boxes from an earlier bind. Without clearing them
        // first, the choices would pile up.
        view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).removeAllViews()
        // When element or its choices is null, the list stays empty.
        element?.choices?.forEach { choice ->
            val ll = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            val checkBox = CheckBox(view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).context)
            checkBox.layoutParams = ll
            checkBox.text = choice
            view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).addView(checkBox)
        }
        // Visibility is set directly, with no animation, so that a reused view matches the stored
        // state at once.
        if (expanded) view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).visibility = View.VISIBLE
        else view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.titleLinearLayout)
                .setOnClickListener {
                    // The flag lives on the widget, not on the view, so it survives rebinding and
                    // recycling.
                    expanded = !expanded
                    expanded.let {
                        if (it) view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).expand()
                        else view.findViewById<LinearLayout>(R.id.checkBoxLinearLayout).collapse()
                    }
                }
    }
}
