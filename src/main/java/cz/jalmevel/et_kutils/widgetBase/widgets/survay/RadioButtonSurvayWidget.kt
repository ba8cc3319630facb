/*
 * Renders a survey question as a collapsible group of radio buttons, one for each choice in the
 * inherited element. bind first lets the base class fill in the title, then rebuilds the buttons
 * and shows or hides the group from the stored expanded flag. Tapping the title row flips the flag
 * and animates the group with expand or collapse.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class RadioButtonSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId = R.layout.widget_radio_button_survay

    override fun setResult(json: String) {
        TODO("not implemented")
    }

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)
        val view = holder.itemView
        // Old buttons from a recycled holder are removed first so that the choices are not added
        // twice.
        view.findViewById<RadioGroup>(R.id.radioGroup).removeAllViews()
        // RadioGroup extends LinearLayout, so these LinearLayout params fit. Adding buttons as
        // direct children lets the group keep only one of them selected.
        element?.choices?.forEach { choice ->
            val ll = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            val radioButton = RadioButton(view.findViewById<RadioGroup>(R.id.radioGroup).context)
            radioButton.layoutParams = ll
            radioButton.text = choice
            view.findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton)
        }
        // Visibility is set directly from the stored flag, with no animation, so a reused view
        // shows the right state.
        if (expanded) view.findViewById<RadioGroup>(R.id.radioGroup).visibility = View.VISIBLE
        else view.findViewById<RadioGroup>(R.id.radioGroup).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.titleLinearLayout)
                .setOnClickListener {
                    // The flag is kept on the widget, so a later bind restores the same open or
                    // closed state.
                    expanded = !expanded
                    expanded.let {
                        if (it) view.findViewById<RadioGroup>(R.id.radioGroup).expand()
                        else view.findViewById<RadioGroup>(R.id.radioGroup).collapse()
                    }
                }
    }
}
