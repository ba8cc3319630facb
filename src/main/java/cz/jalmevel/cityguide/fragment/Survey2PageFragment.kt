/*
 * Renders one page of a survey pager, and the arguments set in newInstance choose whether it is
 * the intro page, the summary page or a single question page. The widget provider's loadData reads
 * the survey and its answers from the parent Survey2Fragment's view model. It hands them to
 * showStart, showEnd or showData, and each of these builds a fresh widget list and replaces the
 * adapter's content. Answer widgets get delegates that hold this fragment. changeAnswer writes an
 * edited answer back into the shared answers LiveData by matching id.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.RadioButtonWidget
import cz.jalmevel.cityguide.widget.Survey2CheckBoxWidget
import cz.jalmevel.cityguide.widget.Survey2CustomAnswerWidget
import cz.jalmevel.cityguide.widget.Survey2RatingWidget
import cz.jalmevel.cityguide.widget.Survey2SumaryWidget
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class Survey2PageFragment() : BaseDynamicWidgetFragmentV2() {

    /**
     * Argument keys read back in loadData: START is checked before END, and INDEX counts only when
     * both are false.
     */
    companion object {
        const val INDEX = "INDEX"
        const val START = "START"
        const val END = "END"

        /**
         * A null index leaves INDEX out of the bundle, and Bundle.getInt returns 0 for a missing
         * key, so such a question page shows the first question. Example: newInstance(2) shows the
         * third entry of sortedQuestion.
         */
        fun newInstance(index: Int?, start: Boolean = false, end: Boolean = false): Survey2PageFragment {
            return Survey2PageFragment().apply {
                arguments = Bundle().apply {
                    if (index != null) putInt(INDEX, index)
                    putBoolean(START, start)
                    putBoolean(END, end)
                }
            }
        }
    }

    /**
     * Left empty, so this page registers no navigation of its own.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
    }

    /**
     * Marks the list as a list for accessibility and builds its adapter from the host activity,
     * which must be attached because activity!! throws otherwise.
     */
    override val w = object : BaseWidgetProvider2() {
        override val accessibilityIsList: Boolean
            get() = true


        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun initAdditional() {
            super.initAdditional()
        }

        // Waits for one survey emission and then one answers emission before choosing a page type.
        // The cast throws if this fragment is not hosted by Survey2Fragment.
        override fun loadData() {
            super.loadData()

            val parentFragment = parentFragment as Survey2Fragment
            System.out.println("XXXX loadData")
            parentFragment.survey2DetailViewModel.survey2?.observeOnce { origSurvey ->
                var survey = origSurvey
                System.out.println("XXXX loadData survey2 $survey")
                parentFragment.survey2DetailViewModel.survey2Answers?.observeOnce { answers ->
                    System.out.println("XXXX loadData answers $answers")
                    // The start page ignores answers. A question page renders once, with the
                    // answers captured here, and only when they are non-null.
                    if (arguments?.getBoolean(START) == true) {
                        showStart(survey)
                    } else if (arguments?.getBoolean(END) == true) {
                        // The end page instead stays subscribed for the view's lifetime, so the
                        // summary rebuilds each time the answers list is posted again, for example
                        // by changeAnswer.
                        parentFragment.survey2DetailViewModel.survey2Answers?.observe(viewLifecycleOwner) {
                            showEnd(survey, it)
                        }
                    } else arguments?.getInt(INDEX)?.let { answers?.let { ans -> showData(it, survey, ans) } }
                }
                showData()

            }


        }

    }

    /**
     * Builds the intro page from survey metadata only, with the title marked as an accessibility
     * header.
     */
    fun showStart(survey: Survey2) {
        var detailAnswered = survey.answerStatus == "answered"
        if (detailAnswered) detailAnswered = survey.showResults == true

        val items = MyDynamicWidgetListModel()

        items.add(TextWidget().apply {
            text = survey.title ?: ""
            textSize = appContext.resources.getDimension(R.dimen.text_biggest)
            accessibilityIsHeader = true
        })

        // The plain description and the JSON-rendered blocks are each added when present, so both
        // can appear one after the other.
        if (survey.description != null) items.add(TextWidget().apply {
            text = survey.description ?: ""
            textSize = DisplayUtils.spToPx(14f)
            linespacingMultiplier = 1.5f
        })

        var helper = survey.transformedDescription
        if (helper != null) items.addAll(BlockRenderer.getWidgetsFromJson(helper))

        var dateRange = survey.dateRange
        // The validity line appears only when both dates are set; a range with only one end shows
        // nothing.
        val fromAndDate = if (dateRange?.fromDate != null && dateRange?.toDate != null) {
            TextWidget().apply {
                text =
                    "platnost ankety od " + dateRange.fromDate?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) + " do " + dateRange.toDate?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM) + "."
                textSize = DisplayUtils.spToPx(14f)
                linespacingMultiplier = 1.5f
            }
        } else null

        if (fromAndDate != null) {
            items.add(fromAndDate)
        }

        // The geolocation warning sits between two red spacers: the top one is 1dp high, and the
        // bottom one keeps SpaceWidget's default height.
        if (survey.isGeolocated == true) {
            items.add(SpaceWidget().apply { heightPx = 1.getDp(); backgroundColor = appContext.getETColor(R.color.rotherRed) })
            items.add(TextWidget().apply {
                text = "Tato anketa je vázaná na polohu. Pro zpřístupnění ankety je nutné být ve specifikované oblasti."
                backgroundColor = appContext.getThemeColor(R.attr.red_alert_bg)
                textSize = DisplayUtils.spToPx(14f)
                linespacingMultiplier = 1.5f
            })
            items.add(SpaceWidget().apply { backgroundColor = appContext.getETColor(R.color.rotherRed) })

        }

        // Trailing 60dp spacer, appended the same way by showEnd and showData.
        items.add(SpaceWidget().apply { heightPx = 60.getDp() })

        // Replaces the adapter's whole content; the safe call skips the update if no adapter
        // exists yet.
        w.adapter?.updateData(items)
    }

    /**
     * Builds one summary row per question, in sortedQuestion order. Before the survey is answered,
     * a row shows the local answer with the same id, or null. After that, it copies the question's
     * stored answer fields into a new Survey2AnswerData and ignores the local list.
     */
    fun showEnd(survey: Survey2, answers: List<Survey2AnswerData>) {
        val items = MyDynamicWidgetListModel()

        val detailAnswered = survey.answerStatus == "answered"

        survey.sortedQuestion?.forEachIndexed { index, question ->
            val ans =
                if (!detailAnswered) answers.firstOrNull { it.id == question.id } else Survey2AnswerData().apply {
                    otherText = question.answer?.otherText
                    text = question.answer?.text
                    choices = question.answer?.choices?.toMutableList()
                    number = question.answer?.number
                }
            // A question with a null id gets an empty string as the widget key.
            items.add(Survey2SumaryWidget(question.id ?: "").apply {
                answer = ans
                paddingTopPx = 0
                paddingRightPx = 0
                paddingLeftPx = 0
                paddingBottomPx = 0
                this.question = question
                // only a question reported as not filled is marked
                val required =
                    (parentFragment as? Survey2Fragment)?.survey2DetailViewModel?.isRequiredAndFilled(index) == false
                // A null result, from a missing parent or view model, counts as filled, so only an
                // explicit false from isRequiredAndFilled(index) marks the row.
                this.isRequiredAndFilled = !required
                // index is the position in sortedQuestion, the same numbering that question pages
                // receive through INDEX, so the tap opens the matching page.
                onClickListener = View.OnClickListener {
                    (parentFragment as? Survey2Fragment)?.goOnIndex(index)
                }
            })
        }
        items.add(SpaceWidget().apply { heightPx = 60.getDp() })

        w.adapter?.updateData(items)
    }

    /**
     * Built on the first showData call and then reused, so on later calls for this fragment
     * instance the checked states and statistics stay as first computed.
     */
    var ansList: List<RadioButtonWidget.Answer>? = null
    /**
     * Renders the question at index in sortedQuestion. A null list or an out-of-range index leaves
     * only the bottom spacer.
     */
    fun showData(
        index: Int,
        survey: Survey2,
        answers: List<Survey2AnswerData>
    ) {
        val items = MyDynamicWidgetListModel()
        val detailAnswered = survey.answerStatus == "answered"
        // Statistics are shown only when the survey is answered and allows results.
        val showResults = detailAnswered && survey.showResults == true

        survey.sortedQuestion?.getOrNull(index)?.let { question ->
            val answer = answers.firstOrNull { it.id == question.id }

            items.add(TextWidget().apply {
                text = question.title ?: ""
                textSize = appContext.resources.getDimension(R.dimen.text_biggest)
                accessibilityIsHeader = true
            })

            if (question.description != null) items.add(TextWidget().apply {
                text = question.description ?: ""
                textSize = DisplayUtils.spToPx(14f)
                linespacingMultiplier = 1.5f
            })

            val helper = question.transformedDescription
            if (helper != null) items.addAll(BlockRenderer.getWidgetsFromJson(helper))


            if (ansList == null) {
                ansList = question.choices?.map { s ->
                    RadioButtonWidget.Answer().apply {
                        text = s
                        // The checked state comes from the stored answer once the survey is
                        // answered, and from the local answer otherwise. Example: choices [A, B]
                        // with local choices [B] checks only B.
                        checked = if (detailAnswered) question.answer?.choices?.contains(s) == true else answer?.choices?.contains(s) == true
                        // The statistic is matched to a choice by its exact text; no match leaves
                        // the count null.
                        statisticsCount = question.statistics?.choices?.find { it.text == s }?.value
                    }
                }
            }
            when {
                // A checkbox question limited to one selection shows as radio buttons. This branch
                // must come before the general checkbox branch, which would also match it. Any
                // other questionType adds no input widget.
                question.questionType == "checkbox" && question.maxSelectedAnswers == 1 -> { // ---------------- RADIO
                    items.add(
                        RadioButtonWidget("RADIO_BUTTON_WIDGET").apply {
                            // The radio widget gets a new list holding the same Answer objects,
                            // while the checkbox widget below gets ansList itself.
                            this.choices = ansList?.toMutableList()
                            this.disabled = detailAnswered
                            this.showStats = showResults
                            // The free-text option exists only when showOther is true, and it is
                            // checked only if a local answer exists with otherTextChecked set.
                            this.customAnswer = if (question.showOther == true) {
                                RadioButtonWidget.Answer().apply {
                                    this.text = answer?.otherText
                                    this.checked = answer != null && answer.otherTextChecked
                                    this.statisticsCount = question.statistics?.otherTextCount
                                }
                            } else null
                            // Each delegate receives the local answer, which may be null, together
                            // with this fragment.
                            this.delegate = Survey2PageFragmentRadioAnswerDelegate(answer, this@Survey2PageFragment)
                        }
                    )
                }

                // ---------------- CHECKBOX
                question.questionType == "checkbox" -> {
                    items.add(
                        Survey2CheckBoxWidget("CHECK_BOX_WIDGET").apply {
                            this.choices = ansList
                            this.showStats = showResults
                            this.disabled = detailAnswered
                            this.customAnswer = if (question.showOther == true) {
                                RadioButtonWidget.Answer().apply {
                                    this.text = answer?.otherText
                                    this.checked = answer != null && answer.otherTextChecked
                                    this.statisticsCount = question.statistics?.otherTextCount
                                }
                            } else null
                            // Passed through unchanged, so a null or larger limit reaches the
                            // widget as it is.
                            this.maxAnswers = question.maxSelectedAnswers
                            this.delegate = Survey2PageFragmentCheckBoxAnswerDelegate(answer, this@Survey2PageFragment)
                        }
                    )
                }

                // ---------------- RATING
                question.questionType == "rating" -> {
                    items.add(
                        Survey2RatingWidget("RATING_WIDGET").apply {
                            // Half-star steps apply when halfValue is true, and the widget shows
                            // five stars when maxRating is null.
                            this.stepSize = if (question.halfValue == true) 0.5f else 1f
                            this.stars = question.maxRating ?: 5
                            this.disabled = detailAnswered
                            this.showStats = showResults
                            // Once answered, the stored rating is shown, otherwise the local one;
                            // either falls back to 0 when absent.
                            this.rating = if (detailAnswered) question.answer?.number ?: 0f else answer?.number ?: 0f
                            this.statistiticsCount = question.statistics?.vote_count
                            this.statisticsAverage = question.statistics?.numberAverage
                            this.delegate = Survey2PageFragmentRatingAnswerDelegate(answer, this@Survey2PageFragment)
                        }
                    )
                }

                // ---------------- TEXT
                question.questionType == "text" ->
                    items.add(
                        Survey2CustomAnswerWidget("CUSTOM_ANSWER_WIDGET").apply {
                            // The text source follows the same rule as the other types: the stored
                            // answer once answered, otherwise the local one.
                            this.text = if (detailAnswered) question.answer?.text else answer?.text
                            this.showStats = showResults
                            this.disabled = detailAnswered
                            this.statistiticsCount = question.statistics?.vote_count
                            this.delegate = Survey2PageFragmentTextAnswerDelegate(answer, this@Survey2PageFragment)
                        }
                    )
            }

            // The required notice is shown only while the survey can still be answered.
            if (question.isRequired == true && !detailAnswered) {
                items.add(
                    TextWidget().apply {
                        text = "Tato otázka je povinná."
                        textSize = appContext.resources.getDimension(R.dimen.text_small)
                        textColor = appContext.getETColor(R.color.rotherRed)
                        gravity = Gravity.CENTER
                        typeface = Typeface.ITALIC
                        accessibilityIsHeader = true
                    }
                )
            }
        }
        items.add(SpaceWidget().apply { heightPx = 60.getDp() })

        w.adapter?.updateData(items)
    }

    /**
     * Copies the current answers, replaces the entry with the matching id and posts the new list,
     * which reaches observers such as the end page. The cast throws if the parent is not
     * Survey2Fragment. With no current value, the method returns without posting.
     */
    fun changeAnswer(ans: Survey2AnswerData) {
        val parentFragment = parentFragment as Survey2Fragment
        val answers = parentFragment.survey2DetailViewModel.survey2Answers.value?.toMutableList()
        val index = answers?.indexOfFirst { it.id == ans.id }
        if (index == null) return

        answers?.set(index, ans)
        // postValue delivers on the main thread later, so observers do not see the change during
        // this call.
        parentFragment.survey2DetailViewModel.survey2Answers.postValue(answers)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
