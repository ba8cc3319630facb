/*
 * Writes each rating from the widget into the number field of one Survey2AnswerData, then reports
 * that data to the fragment's changeAnswer.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.widget.IRatingWidgetDelegate
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2PageFragmentRatingAnswerDelegate(private val ans: Survey2AnswerData?,
                                              private val fragment: Survey2PageFragment) : IRatingWidgetDelegate {
    override fun changed(rating: Float) {
        ans?.apply {
            number = rating
        }
        // With null data the rating is dropped.
        ans?.apply {
            fragment.changeAnswer(
                    this)
        }
    }
}
