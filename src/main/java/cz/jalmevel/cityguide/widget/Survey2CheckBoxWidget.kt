/*
 * Builds the rows of a multiple-choice survey question into the contentLinearLayout container on
 * every bind: one checkbox per choice and, when customAnswer is set, a further row pairing a
 * checkbox with a free-text field. When showStats is on, each row also shows its vote count and
 * its share of all votes. When the widget is not disabled, listeners write check state and typed
 * text back into the Answer objects and pass the choices and customAnswer to the delegate. A
 * shared closure counts checked boxes against maxAnswers. All controls are built and given their
 * initial state before any listener is attached, so restoring saved state fires no callbacks.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.checkbox.MaterialCheckBox

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class Survey2CheckBoxWidget(id: String) :
    MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, id) {
    /**
     * Null means no limit, because the limit check in processChekboxes only matches a non-null
     * value equal to the checked count.
     */
    var maxAnswers: Int? = null
    var delegate: IAnswerDelegate? = null
    /**
     * These Answer objects are changed in place: the choice listeners set their checked flag,
     * looking each one up by its text.
     */
    var choices: List<RadioButtonWidget.Answer>? = null
    /**
     * When null, no custom row is added, and only the choice checkboxes take part in the limit.
     */
    var customAnswer: RadioButtonWidget.Answer? = null
    /**
     * When true, every control is shown disabled and no listeners are attached, so the widget is
     * read-only.
     */
    var disabled: Boolean = false
    var showStats: Boolean = false

    override val viewLayoutId: Int
        get() = R.layout.widget_survey2_check_box

    override fun bind(holder: DynamicViewHolder) {
        val itemView = holder.itemView

        // The container is emptied first so that binding a reused holder again does not stack a
        // second set of rows.
        itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).removeAllViews()

        // Null counts are taken as zero; e.g. choices 3, 5 and null plus a custom 2 give 10, so
        // value is 0.1 and a count of 3 shows "3 (30%)".
        val countAll =
            (choices?.sumOf { it.statisticsCount ?: 0 } ?: 0) + (customAnswer?.statisticsCount ?: 0)
        // one percent of all votes
        val value: Float = countAll.toFloat() / 100

        // The checkboxes are collected so that processChekboxes and the listener loop below can
        // reach them after the rows are built.
        val checkboxes = mutableListOf<CheckBox>()

        choices?.forEach { answer ->
            val params =
                LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // A zero width with weight 1 lets the checkbox take the row's spare width, leaving the
            // stats label at its natural size at the end.
            params.weight = 1.0f
            val checkBox = MaterialCheckBox(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
            checkBox.layoutParams = params
            checkBox.text = answer.text
            checkBox.isEnabled = !disabled
            // The initial state is set before any listener exists, so it is neither reported to
            // the delegate nor written back to the answer.
            checkBox.isChecked = answer.checked

            val paramsLayout = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val linearLayout = LinearLayout(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.layoutParams == paramsLayout

            val paramsLabel =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            paramsLabel.weight = 0.toFloat()
            val labelTextView = TextView(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
            labelTextView.layoutParams = paramsLabel
            // The label keeps no text when the answer has no count; otherwise the percentage is
            // the count divided by one percent of all votes, rounded.
            answer.statisticsCount?.toInt()?.let {
                labelTextView.text =
                    "$it (" + Math.round(it / value) + "%)"
            }

            checkboxes.add(checkBox)
            linearLayout.addView(checkBox)
            if (showStats) {
                linearLayout.addView(labelTextView)
            }

            itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).addView(linearLayout)
        }

        // These are created outside the customAnswer block so that the limit closure and the
        // listeners can always refer to them; without a custom answer they stay unattached and
        // unchecked.
        val customcheckBox = MaterialCheckBox(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
        val editText = EditText(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
        customAnswer?.let { _customAnswer ->
            val paramsLayout = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val linearLayout = LinearLayout(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
            linearLayout.orientation = LinearLayout.HORIZONTAL
            linearLayout.layoutParams == paramsLayout

            // The checkbox has a fixed width and no text, because the answer text lives in the
            // EditText beside it.
            customcheckBox.layoutParams = LinearLayout.LayoutParams(
                30.getDp(),
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            val params =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            editText.textSize = 14.toFloat()
            customcheckBox.text = null
            customcheckBox.isEnabled = !disabled
            customcheckBox.isChecked = _customAnswer.checked
            editText.layoutParams = params
            editText.hint = "Vlastní odpověď"
            // The text is set before the watcher is added, so restoring it does not check the box
            // or notify the delegate.
            editText.setText(_customAnswer.text)
            // Typing non-blank text checks the box, and clearing it unchecks it. Once its listener
            // is attached, this runs the custom checkbox handling before the text is stored and
            // the delegate is called again.
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    customcheckBox.isChecked = !s.isNullOrBlank()
                    customAnswer?.text = s?.toString()
                    delegate?.answerChanged(choices, customAnswer)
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

            })
            editText.isEnabled = !disabled

            val paramsLabel =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            paramsLabel.weight = 0.toFloat()
            paramsLabel.gravity = Gravity.CENTER
            val labelTextView = TextView(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
            labelTextView.layoutParams = paramsLabel
            // The count and percentage are worked out the same way as for the choice rows.
            customAnswer?.statisticsCount?.toInt()?.let {
                labelTextView.text =
                    "$it (" + Math.round(it / value) + "%)"
            }


            val params2 =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // The checkbox and text field share a weighted inner row, so they fill the width left
            // by the stats label.
            params2.weight = 1.0f
            val editLayout = LinearLayout(itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).context)
            editLayout.orientation = LinearLayout.HORIZONTAL
            editLayout.layoutParams = params2
            editLayout.addView(customcheckBox)
            editLayout.addView(editText)
            linearLayout.addView(editLayout)
            if (showStats) {
                linearLayout.addView(labelTextView)
            }

            itemView.findViewById<LinearLayout>(R.id.contentLinearLayout).addView(linearLayout)
        }

        if (!disabled) {
            // disables the unchecked options once maxAnswers of them are checked
            var processChekboxes: () -> Unit = {}
            // This runs after every check change. It recounts the checked boxes and either locks
            // the unchecked controls or unlocks all of them.
            processChekboxes = {
                for (checkbox in checkboxes) {
                    val selectedOthers = checkboxes.filter { it.isChecked }
                    // For example, with maxAnswers 2, choice A checked and the custom box checked,
                    // the count is 2, so choice B is disabled while A and the custom row stay
                    // enabled.
                    val maxOptions = (if (customcheckBox.isChecked) 1 else 0) + selectedOthers.size
                    if (maxAnswers?.let { maxOptions == it } == true) {
                        if (!checkbox.isChecked) checkbox.isEnabled = false
                        if (!customcheckBox.isChecked) {
                            customcheckBox.isEnabled = false
                            editText.isEnabled = false
                        }
                    } else {
                        checkbox.isEnabled = true
                        customcheckBox.isEnabled = true
                        editText.isEnabled = true
                    }
                }
            }

            // Checking the custom box moves focus to its text field and asks the soft keyboard to
            // open, so the answer can be typed at once.
            customcheckBox.setOnCheckedChangeListener { v, set ->
                if (set) {
                    editText.requestFocus()
                    val imm: InputMethodManager = itemView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(editText, 0)
                }
                customAnswer?.checked = set
                delegate?.answerChanged(choices, customAnswer)
                processChekboxes()
            }

            checkboxes.forEach { checkbox ->
                checkbox.setOnCheckedChangeListener { v, isChecked ->
                    processChekboxes()
                    editText.clearFocus()
                    // The keyboard is hidden only when the field has a window token, that is,
                    // while it is attached to a window.
                    editText.windowToken?.let { windowToken ->
                        val imm: InputMethodManager = itemView.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(windowToken, 0)
                    }
                    // The answer is matched by label text, so if several choices share the same
                    // text, only the first of them is updated.
                    val selectedButton = choices?.firstOrNull { it.text == checkbox.text }
                    selectedButton?.checked = isChecked
                    delegate?.answerChanged(choices, customAnswer)
                }
            }
            // This first run applies the limit to the initial checked state, before the user
            // changes anything.
            processChekboxes()
        }
    }
}
