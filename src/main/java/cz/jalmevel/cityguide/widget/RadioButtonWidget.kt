/*
 * Builds a survey question as rows of radio buttons, one for each entry in choices, plus an
 * optional row that pairs a radio button with a free-text field for customAnswer. Each bind clears
 * and rebuilds every view from the current fields, so callers set choices, customAnswer, showStats
 * and disabled before binding. Check listeners keep a single selection across the regular buttons
 * and the custom one. They also write checked flags back into the Answer objects and report each
 * change to delegate. When showStats is set, each row also shows its count and that count's share
 * of all counts as a rounded percentage.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.setPadding
import com.google.android.material.radiobutton.MaterialRadioButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_survey2_radio_button.view.*
import kotlin.math.roundToInt

class RadioButtonWidget(id: String) :
    MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, id) {

    /**
     * Receives the current choices and customAnswer after selection changes and after every edit
     * of the custom text.
     */
    var delegate: IAnswerDelegate? = null
    var choices: MutableList<Answer>? = null
    var customAnswer: Answer? = null
    /**
     * Statistics views are built for every row either way, but they are added to a row only when
     * this is true.
     */
    var showStats = false
    /**
     * Disables every button and the text field; when true, the regular buttons also get no check
     * listeners.
     */
    var disabled = false

    override val viewLayoutId = R.layout.widget_survey2_radio_button

    /**
     * One selectable option; checked mirrors its button's state, and a null statisticsCount leaves
     * that row's statistics text empty.
     */
    class Answer {
        var text: String? = null
        var checked = false
        var statisticsCount: Int? = null
    }


    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            // Bind rebuilds all rows, so removing the old ones first stops a rebound view from
            // showing them twice.
            contentLinearLayout.removeAllViews()

            // Holds the total count divided by 100, so count / sum gives a percentage: counts 3
            // and 1 give sum 0.04, and 3 / 0.04 = 75, shown as "3 (75%)".
            val sum = ((choices?.sumBy { it.statisticsCount ?: 0 } ?: 0)
                    + (customAnswer?.statisticsCount ?: 0)).toFloat() / 100

            // Collects the regular buttons so the listeners below can uncheck all but one, since
            // they are placed in plain LinearLayouts rather than a RadioGroup.
            val radioButtonsList = arrayListOf<RadioButton>()

            choices?.forEach { choice ->
                val params =
                    LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        // Weight 1 on a zero width lets the button take all the width the
                        // statistics text leaves free.
                        weight = 1F
                    }
                val button = MaterialRadioButton(contentLinearLayout.context).apply {
                    layoutParams = params
                    text = choice.text
                    this.isChecked = choice.checked
                    isEnabled = !disabled

                    radioButtonsList.add(this)
                }

                val answerLayoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                val answerLayout = LinearLayout(contentLinearLayout.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams == answerLayoutParams
                    addView(button)
                }

                val statsParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 0F
                    }
                val statisticsTextView = TextView(contentLinearLayout.context).apply {
                    layoutParams = statsParams
                    choice.statisticsCount?.let {
                        // When every count is zero, sum is 0 and 0 / 0f is NaN, which is shown as
                        // 0%.
                        val percent = it / sum
                        text = "$it (${if (percent.isNaN()) 0 else percent.roundToInt()}%)"
                    }
                }
                if (showStats) {
                    answerLayout.addView(statisticsTextView)
                }
                contentLinearLayout.addView(answerLayout)
            }

            // Created even without a custom answer, so the regular buttons' listeners can always
            // refer to it when unchecking it.
            val button = MaterialRadioButton(contentLinearLayout.context)

            customAnswer?.let { answer ->
                val params =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                val customAnswerLayout = LinearLayout(contentLinearLayout.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    layoutParams == params
                }
                button.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                val answerParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                button.isEnabled = !disabled
                val editText = EditText(contentLinearLayout.context).apply {
                    textSize = 14F
                    button.setPadding(-getDp(2))
                    layoutParams = answerParams
                    hint = "Vlastní odpověď"


                    setText(answer.text)

                    addTextChangedListener(object : TextWatcher {
                        override fun afterTextChanged(s: Editable?) {
                            // Non-blank text checks the custom button and blank text unchecks it;
                            // a change of state fires the button's check listener, which updates
                            // the Answer objects and notifies delegate before this line notifies
                            // it again.
                            button.isChecked = !(s == null || s.isBlank())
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


                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int
                        ) {
                        }

                    })

                    isEnabled = !disabled
                }
                // Set before the listener is attached, so restoring the saved state does not
                // report a change.
                button.isChecked = customAnswer?.checked == true
                button.setOnCheckedChangeListener { _, isChecked ->

                    if (isChecked) {
                        // Unchecking the regular buttons fires their own listeners when those are
                        // attached, and each of those also notifies delegate.
                        radioButtonsList.forEach { radioButton -> radioButton.isChecked = false }
                    }
                    // Cleared on both check and uncheck; when a regular button takes over the
                    // selection, that button's listener marks its choice after this runs.
                    choices?.forEach { choice ->
                        choice.checked = false
                    }
                    customAnswer?.checked = isChecked

                    delegate?.answerChanged(choices, customAnswer)
                }

                val statsParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        weight = 0F
                        gravity = Gravity.CENTER
                    }
                val statisticsTextView = TextView(contentLinearLayout.context).apply {
                    layoutParams = statsParams
                    customAnswer?.statisticsCount?.let {
                        val percent = it / sum
                        text = "$it (${if (percent.isNaN()) 0 else percent.roundToInt()}%)"
                    }
                }

                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Weight 1 lets the button and text field fill the width left beside the
                // statistics text.
                layoutParams.weight = 1F
                val verticalEtLayout = LinearLayout(contentLinearLayout.context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    this.layoutParams = layoutParams
                    addView(button)
                    addView(editText)
                }

                customAnswerLayout.apply {

                    addView(verticalEtLayout)


                    if (showStats) {
                        addView(statisticsTextView)
                    }
                }

                contentLinearLayout.addView(customAnswerLayout)
            }

            // With disabled set, no listeners are attached, so these buttons never change the
            // Answer objects or call delegate.
            if (!disabled) {
                radioButtonsList.forEach { radioButton ->
                    radioButton.setOnCheckedChangeListener { compoundButton, isChecked ->
                        if (isChecked) {
                            // This fires the custom button's listener, which clears every choice
                            // and customAnswer.checked before this listener marks the new choice.
                            button.isChecked = false
                        }
                        // Each button unchecked here runs this same listener with isChecked false,
                        // which clears all choices; those nested calls finish before the lines
                        // below mark the checked choice, so the final state holds only the tapped
                        // one.
                        radioButtonsList.forEach {
                            if (isChecked && compoundButton != it) {
                                it.isChecked = false
                            }
                        }

                        choices?.forEach { choice ->
                            choice.checked = false
                        }

                        // Matches by text, so if several choices share a text, the first match is
                        // marked.
                        choices?.find { it.text == compoundButton.text }?.checked = isChecked

                        choices?.let {
                            // Called on uncheck events as well as checks, and only when choices is
                            // non-null.
                            delegate?.answerChanged(it, customAnswer)
                        }
                    }
                }
            }
        }
    }
}
