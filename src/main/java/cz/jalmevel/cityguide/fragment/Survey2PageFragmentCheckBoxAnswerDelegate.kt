/*
 * Copies the widget's checked answers and its custom answer into one Survey2AnswerData. It then
 * stores the widget list on the fragment and passes the updated data to the fragment's
 * changeAnswer.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.IAnswerDelegate
import cz.jalmevel.cityguide.widget.RadioButtonWidget
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2PageFragmentCheckBoxAnswerDelegate(private val ans: Survey2AnswerData?,
                                              private val fragment: Survey2PageFragment) : IAnswerDelegate {
    override fun answerChanged(answers: List<RadioButtonWidget.Answer>?,
                               customAnswer: RadioButtonWidget.Answer?) {
        ans?.apply {
            // Checked entries keep their list order, and a null text becomes an empty string; a
            // null list leaves choices null.
            choices = answers?.filter { it.checked }?.map { it.text ?: "" }?.toMutableList()
        }
        ans?.apply {
            otherText = customAnswer?.text
        }
        ans?.apply {
            otherTextChecked = customAnswer?.checked == true
        }
        // This runs even when ans is null, so the fragment always receives the list.
        fragment.ansList = answers
        ans?.apply {
            fragment.changeAnswer(
                    this)
        }
    }
}
