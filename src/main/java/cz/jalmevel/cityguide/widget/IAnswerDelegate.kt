package cz.jalmevel.cityguide.widget

interface IAnswerDelegate {
    fun answerChanged(answers: MutableList<RadioButtonWidget.Answer>, customAnswer: RadioButtonWidget.Answer?)
}
