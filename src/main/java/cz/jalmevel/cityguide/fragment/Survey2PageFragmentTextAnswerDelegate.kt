/*
 * Stores each text change in one Survey2AnswerData and reports that data to the fragment's
 * changeAnswer.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.ISurvey2CustomAnswerDelegate
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2PageFragmentTextAnswerDelegate(private val ans: Survey2AnswerData?,
                                              private val fragment: Survey2PageFragment) : ISurvey2CustomAnswerDelegate {
    override fun changed(text: String?) {
        ans?.apply {
            ans.text = text
        }
        // With null data the fragment is not notified.
        ans?.apply {
            fragment.changeAnswer(
                    this)
        }
    }
}
