/*
 * Shows a survey screen from a survey definition embedded as JSON text. showData parses the text
 * into a Survay, keeps it in a field, and passes its widget model to the adapter. The definition
 * has one page with four questions: single choice, multiple choice, free text and rating.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import cz.jalmevel.et_kutils.SurvayUtils
import cz.jalmevel.et_kutils.getModel
import cz.jalmevel.et_kutils.model.Survay

class AdvancedSurveyFragment: BaseDynamicWidgetFragmentV2() {

    companion object {

        /**
         * An empty Bundle is attached so that arguments is non-null even though nothing is stored
         * in it.
         */
        fun newInstance(): AdvancedSurveyFragment {
            val fragment = AdvancedSurveyFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * correctAnswer is a single string for the radiogroup question and an array for the checkbox
     * question. The text question has no answer, and the rating question defaults to 5.
     */
    val mockJsonData = "{" +
            "\n \"locale\": \"cz\"," +
            "\n \"pages\": [" +
            "\n  {" +
            "\n   \"name\": \"page1\"," +
            "\n   \"elements\": [" +
            "\n    {" +
            "\n     \"type\": \"radiogroup\"," +
            "\n     \"name\": \"Q1 radibutton\"," +
            "\n     \"commentText\": \"content text dfgdfgdfg\"," +
            "\n     \"correctAnswer\": \"item2\"," +
            "\n     \"choices\": [" +
            "\n      \"item1\"," +
            "\n      \"item2\"," +
            "\n      \"item3\"" +
            "\n     ]" +
            "\n    }," +
            "\n    {" +
            "\n     \"type\": \"checkbox\"," +
            "\n     \"name\": \"Q2 multiplechoice\"," +
            "\n     \"commentText\": \"contenttext dfgdfgdfg\"," +
            "\n     \"correctAnswer\": [" +
            "\n      \"item2\"," +
            "\n      \"item3\"" +
            "\n     ]," +
            "\n     \"choices\": [" +
            "\n      \"item1\"," +
            "\n      \"item2\"," +
            "\n      \"item3\"" +
            "\n     ]" +
            "\n    }," +
            "\n    {" +
            "\n     \"type\": \"text\"," +
            "\n     \"name\": \"Q3 textfield\"," +
            "\n     \"commentText\": \"content text Simple single input question\"" +
            "\n    }," +
            "\n    {" +
            "\n     \"type\": \"rating\"," +
            "\n     \"name\": \"Q4 rating\"," +
            "\n     \"commentText\": \"contentText dsfsfsdfsdf\"," +
            "\n     \"defaultValue\": 5" +
            "\n    }" +
            "\n   ]" +
            "\n  }" +
            "\n ]" +
            "\n}"

    /**
     * Stays null until showData runs, then holds the most recently parsed survey.
     */
    var survay: Survay? = null

    override fun showData() {
        // The JSON is parsed again on every call. If parsing yields null, the adapter is not
        // updated and keeps whatever it showed before.
        survay = SurvayUtils.getSurwayFromJson(mockJsonData)
        survay?.let {
            w.adapter?.updateData(it.getModel())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
