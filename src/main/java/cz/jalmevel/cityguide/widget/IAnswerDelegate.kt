/*
 * Callback for a changed list of chosen answers plus an optional custom answer.
 */
package cz.jalmevel.cityguide.widget

interface IAnswerDelegate {
    fun answerChanged(answers: List<RadioButtonWidget.Answer>?, customAnswer: RadioButtonWidget.Answer?)
}
