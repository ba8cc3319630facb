/*
 * Callback that receives changed custom answer text, which may be null.
 */
package cz.jalmevel.cityguide.widget

interface ISurvey2CustomAnswerDelegate {
    fun changed(text: String?)
}
