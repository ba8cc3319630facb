/*
 * Pairs a question with its answers and renders them as HTML.
 */
package cz.jalmevel.cityguide

data class QuestionWithAnswers (val question:String, val answers:MutableList<String> = ArrayList()) {
	/**
	 * With no answers, one empty dash item still follows the question.
	 */
	fun print():String = "<b>${question}</b><br />  - ${answers.joinToString(separator = "<br />  - ")}"
}
