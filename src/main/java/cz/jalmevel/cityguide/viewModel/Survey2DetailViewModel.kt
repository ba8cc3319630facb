/*
 * Holds one survey, the answers given so far and any stored unfinished answers, and checks whether
 * a question's required answer is present. uncompleteAnswers follows survey2 and loads the saved
 * incomplete answers for each new survey id. isRequiredAndFilled reads the current values of
 * survey2 and survey2Answers when it is called, so both should be set before calling it.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.utils.Survey2Prefs
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData

class Survey2DetailViewModel: ViewModel() {
    val survey2: MutableLiveData<Survey2> by lazy { MutableLiveData<Survey2>() }
    val survey2Answers: MutableLiveData<List<Survey2AnswerData>> by lazy { MutableLiveData<List<Survey2AnswerData>>() }
    val uncompleteAnswers: LiveData<List<Survey2AnswerData>?> by lazy {
        survey2.switchMap { survey->
            if(survey.id != null){
                Survey2Prefs.getInCompleteSurvey2LiveData(survey.id)
            } else {
                AbsentLiveData.create<List<Survey2AnswerData>?>()
            }
        }
    }
    fun isRequiredAndFilled(index: Int): Boolean{
        val question = survey2.value?.sortedQuestion?.get(index)
        // A question that is not required counts as filled. So does any question when no survey is
        // set, or when there is no answers list at all.
        if(question?.isRequired == true){
            //is required - find if filled
            return survey2Answers.value?.let {answers->
                answers.find { it.id == question.id }?.let { answer->
                    if(question.isRequired == true){
                        // Filled rules per type: rating needs a number, text needs non-blank text,
                        // and checkbox needs at least one choice or a checked other option with
                        // non-blank text. For example, no choices with other checked and a blank
                        // text is not filled, while the same with "bus" is. Unknown types pass.
                        when(question.questionType){
                            "rating" -> answer.number != null
                            "text" -> !answer.text.isNullOrBlank()
                            "checkbox" -> !(answer.choices.isNullOrEmpty() && (answer.otherTextChecked.not() || ( answer.otherTextChecked &&  answer.otherText.isNullOrBlank())))
                            else -> true
                        }
                    } else {
                        true
                    }

                }?: return true
            } ?:true

        } else {
            return true
        }
    }
}
