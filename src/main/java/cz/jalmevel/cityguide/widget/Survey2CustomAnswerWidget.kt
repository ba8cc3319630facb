/*
 * Binds a single free-text survey answer field and an optional vote count line. A TextWatcher
 * passes each edit to the delegate and keeps text current. Each watcher is stored in the
 * EditText's tag, so the next bind can remove it before setting new text. This keeps a reused view
 * from reporting rebinding as typing, or from writing into the previous widget.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class Survey2CustomAnswerWidget(id: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, id) {
    /**
     * This is kept in step with the field by the watcher, so a later bind restores what was typed.
     */
    var text: String? = null
    var statistiticsCount: Int? = null
    var showStats = false
    var disabled = false
    var delegate: ISurvey2CustomAnswerDelegate? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_survey2_custom_answer

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            (findViewById<AppCompatEditText>(R.id.editText)?.getTag(R.id.editText) as? TextWatcher)?.let {
                findViewById<AppCompatEditText>(R.id.editText)?.removeTextChangedListener(it)
            }
            // The text is set while no watcher is attached, so binding does not call the delegate.
            findViewById<AppCompatEditText>(R.id.editText)?.setText(text)
            findViewById<AppCompatEditText>(R.id.editText)?.hint = "Doplňte odpověď"
            findViewById<AppCompatEditText>(R.id.editText).isEnabled = !disabled
            val watcher = object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    text = s?.toString()
                    delegate?.changed(s?.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            }
            findViewById<AppCompatEditText>(R.id.editText)?.addTextChangedListener(watcher)
            // Storing the watcher under the same key lets the next bind find and remove it.
            findViewById<AppCompatEditText>(R.id.editText)?.setTag(R.id.editText, watcher)

            findViewById<TextView>(R.id.countTextView).visible(showStats)
            // The count text is set whether or not the line is visible.
            findViewById<TextView>(R.id.countTextView)?.text = "(${statistiticsCount} hlasů)"
        }
    }
}
