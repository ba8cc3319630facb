/*
 * A survey item whose free-text answer lives in textVal and which collapses under its title. bind
 * reuses a recycled EditText. It removes the earlier bind's watcher, kept in the view's tag,
 * before setText, so the old item's textVal is not overwritten. It then attaches a new watcher
 * that writes each edit back to textVal. The inherited expanded flag sets the field's starting
 * visibility, and a tap on the title toggles it.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets.survay

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.expand
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class TextSurvayWidget(index: Int) : SurvayBaseWidget(index) {
    override val viewLayoutId = R.layout.widget_text_survay

    var textVal: String = ""

    override fun setResult(json: String) {
        TODO("not implemented")
    }

    override fun bind(holder: DynamicViewHolder) {
        super.bind(holder)
        val view = holder.itemView
        val editText = view.findViewById<EditText>(R.id.editText)
        (editText.tag as? TextWatcher)?.let { editText.removeTextChangedListener(it) }
        editText.setText(textVal)
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                textVal = s?.toString() ?: ""
            }
        }
        editText.addTextChangedListener(watcher)
        editText.tag = watcher
        if (expanded) editText.visibility = View.VISIBLE
        else editText.visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.titleLinearLayout)
                .setOnClickListener {
                    // Flipping expanded before animating means the next bind restores the same
                    // state.
                    expanded = !expanded
                    expanded.let {
                        if (it) view.findViewById<EditText>(R.id.editText).expand()
                        else view.findViewById<EditText>(R.id.editText).collapse()
                    }
                }
    }
}
