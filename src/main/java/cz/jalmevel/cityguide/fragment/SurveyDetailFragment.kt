/*
 * Shows a survey item's detail screen and lets the user send their answers by email. The guid and
 * section color come from the arguments. CityguideViewModel supplies the full item, and each
 * delivery rebuilds the widget list from the item's survey attributes, grouping every question
 * with the answers that follow it. The send menu action opens an email dialog only while
 * CityguidePrefs does not mark the survey as sent. A valid address posts the stored answers, and
 * success marks the survey sent and leaves the screen.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.text.InputType
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Locale

class SurveyDetailFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Filled from the loaded item in logic, not from the arguments, so it stays null until data
     * arrives and the send action does nothing before then.
     */
    var itemGuid: Long? = null
    /**
     * Latest item delivered by the view model; sendResult later reads its title and first date
     * from here.
     */
    var item: ItemFull? = null

    companion object {

        const val SECTION_COLOR = "SECTION_COLOR";

        /**
         * The guid goes under the literal key "itemGuid", the same key showData reads back, and
         * the color goes under SECTION_COLOR for onCreate.
         */
        fun newInstance(itemGuid: Long, sectionColor: Int): SurveyDetailFragment {
            val fragment = SurveyDetailFragment()
            val args = Bundle()
            args.putLong("itemGuid", itemGuid)
            args.putInt(SECTION_COLOR, sectionColor)
            fragment.arguments = args
            return fragment
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        activity as MainActivity
        activity.supportActionBar?.title = appContext.getString(R.string.detail)
        activity.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        createMenuItem(appContext.getString(R.string.send), Icon("assets://send", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
            // A null guid and an already sent survey both end up as false, so the dialog opens
            // only for a loaded, unsent survey.
            if (itemGuid?.let { guid -> !CityguidePrefs.isSurveySent(guid) } == true) {
                showDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The elvis fallback only applies when arguments is null; a bundle without the key
            // gives 0 from getInt.
            sectionColor = arguments?.getInt(SECTION_COLOR) ?: sectionColor
            sectionColorDark = ColorsUtils.darken(sectionColor, 12)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)

        // Loading stays visible until logic hides it after a non-null item arrives.
        w.showLoading()
    }

    override fun showData() {


        val viewModel = ViewModelProvider(this).get(CityguideViewModel::class.java)

        arguments?.getLong("itemGuid")?.let { itemGuid ->
            viewModel.itemGuid.postValue(itemGuid)

            // Each emission replaces item and reruns logic, which rebuilds the whole list from
            // scratch.
            viewModel.itemEager.observe(this) {
                item = it
                logic()
            }
        }
    }

    private fun logic() {

        // A null emission leaves the loading indicator showing.
        if (item == null) {
            return
        }

        val list = MyDynamicWidgetListModel()

        itemGuid = item?.guid

        // A missing guid counts as not sent, so the question widgets are built with the not-sent
        // flag.
        val isSurveySent = itemGuid?.let { CityguidePrefs.isSurveySent(it) } ?: false

        //Header
        item?.title?.let {
            list.add(W.detailHeaderWidget(it).apply {
                // Zero padding here and on the subtitle keeps the header and subtitle visually
                // together.
                paddingBottomPx = 0
            })
        }
        item?.subtitle?.let {
            list.add(TextWidget().apply {
                text = it
                paddingTopPx = 0
                paddingBottomPx = 0
            })
        }

        //body
        val questions = extractAttrs(item, AttributeType.SURVEY_QUESTION, AttributeType.SURVEY_ANSWER).sortedBy { it.sortIndex }
                .let {
                    // An empty result becomes null so the question block below is skipped
                    // entirely.
                    if (it.isEmpty()) null else it
                }

        // The sorted attributes form a flat run in which each question opens a new group and later
        // answers attach to it. For example, Q1, A1, A2, Q2, A3 yields Q1 with [A1, A2] and Q2
        // with [A3]. Answers that come before the first question are dropped because actual is
        // still null.
        questions?.let {
            var actual: QuestionWithAnswers? = null
            for (element in it) {
                if (element.type == AttributeType.SURVEY_QUESTION.value) {
                    // A new question flushes the previous group into the list before starting the
                    // next one.
                    actual?.let {
                        list.add(W.surveyQuestionWidget(it, item?.guid, !isSurveySent))
                        list.add(W.separatorWidget())
                    }
                    // A question or answer without text throws, which aborts building the whole
                    // screen.
                    actual = QuestionWithAnswers(element.text ?: throw IllegalStateException("Wrong XML: Question without text.\n $element"))
                } else if (element.type == AttributeType.SURVEY_ANSWER.value) {
                    actual?.answers?.add(element.text ?: throw IllegalStateException("Wrong XML: Answer without text.\n $element"))
                }
            }

            // The last group has no following question to flush it, so it is added here.
            actual?.let {
                list.add(W.surveyQuestionWidget(it, item?.guid, !isSurveySent))
                list.add(W.separatorWidget())
            }
        }

        w.adapter?.updateData(list)
        w.hideLoading()
    }

    @Deprecated(message = "opakuje se v detailu")
    fun extractAttrs(item: ItemFull?, vararg types: AttributeType): List<Attribute> {
        // A null item or null attributes gives an empty list.
        val attributes = item?.attributes ?: return emptyList()

        val list = arrayListOf<Attribute>()
        for (attr in attributes) {
            // Keeps attributes in their original order when their type matches the value of any
            // requested type; the requested values are remapped for every attribute.
            if (types.map { it.value }.contains(attr.type)) {
                list.add(attr)
            }
        }
        return list
    }

    private fun showDialog() {
        val input = EditText(activity)
        input.setHint(R.string.survey_enter_email)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )

        lp.marginStart = 20.dp
        lp.marginEnd = 20.dp
        input.layoutParams = lp

        val layout = LinearLayout(requireContext())
        layout.layoutParams = ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layout.addView(input)

        val mail = FirebaseAuthUtils.getEmail()
        // Prefills the field with the signed-in account's email, or leaves it blank.
        input.setText(mail ?: "")

        // With no attached activity the dialog is not built at all.
        AlertDialog.Builder(activity?.let { requireActivity() } ?: return)
                .setTitle(R.string.survey_sending_answers)
                .setView(layout)
                .setPositiveButton(R.string.survey_send) { _, _ ->
                    val mail = input.text.toString();
                    // The dialog closes in both cases, so after an invalid address only a toast
                    // shows and the user must reopen it from the menu.
                    if (isEmail(mail)) {
                        sendResult(mail)
                    } else {
                        appContext.toast(R.string.survey_valid_email_or_login)
                    }
                }
                .setNegativeButton(appContext.getString(R.string.back), null)
                .create()
                .show()
    }

    fun isEmail(email: String): Boolean {
        return if (email.isEmpty()) {
            false
        } else {
            ".+@.+(\\..+)*".toRegex().matches(email)
        }
    }

    private fun sendResult(email: String) {
        // If the guid, the first date's end date, the title or the stored answers are missing, the
        // send stops silently with no message.
        val itemGuid = itemGuid ?: return
        val date = item?.dates?.firstOrNull()?.endDate?.let { date -> SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault()).format(date) }
                ?: return
        val title = item?.title ?: return

        val questionsAndAnswers = CityguidePrefs.getSurveyForGuid(itemGuid) ?: return

        // Flattens the stored map into indexed form fields: the entry at iteration position i puts
        // its key under questions[i] and its value under answers[i].
        val questionsAnswersMap = mutableMapOf<String, String>()
        questionsAndAnswers.entries.forEachIndexed { index, set ->
            questionsAnswersMap["questions[$index]"] = set.key
            questionsAnswersMap["answers[$index]"] = set.value
        }

        // The response is observed with this fragment as lifecycle owner; a missing instance id is
        // sent as an empty string in both places.
        CityguideClient.surveyInstance.sendSurvey(RC.oldSurveysUrl, email, title, questionsAnswersMap, date
                , CityguidePrefs.instanceIdFromToken ?: "", CityguidePrefs.instanceIdFromToken ?: "").observe(this, { response ->
            when (response) {
                is ApiSuccessResponse -> {
                    appContext.toast(appContext.getString(R.string.survey_successfully_sent))
                    afterSent()
                }

                is ApiErrorResponse -> {
                    // A 403 shows the server's own message; every other error code shows the
                    // generic connection failure text.
                    when (response.errorCode) {
                        HttpURLConnection.HTTP_FORBIDDEN -> {
                            appContext.toast(response.errorMessage)
                        }
                        else -> appContext.toast(appContext.getString(R.string.survey_failed_to_send_connection))
                    }
                }

                else -> appContext.toast(appContext.getString(R.string.survey_failed_to_send_connection))
            }
        })
    }

    private fun afterSent() {
        itemGuid?.let {
            // Once recorded as sent, the menu no longer opens the dialog and the next build passes
            // the sent flag to the question widgets; the item is also recorded as opened before
            // navigating back.
            CityguidePrefs.addSendedSurvayForGuid(it)
            CityguidePrefs.itemOpened(it)
        }
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
