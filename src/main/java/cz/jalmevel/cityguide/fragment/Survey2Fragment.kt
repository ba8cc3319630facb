/*
 * Runs a survey as a ViewPager of pages: an intro page, one page per sorted question, and a
 * summary page, with answers kept in a view model scoped to this fragment. onCreate reads the
 * survey from the arguments and builds the answer list, either from saved state or from a stored
 * incomplete survey, then posts both to the view model. Its observers build the pages through
 * showData and set the send button from per-question checks. Geolocated surveys first open a map
 * fragment on the child back stack, which back presses pop. sendAnswer submits through the
 * repository and reports the result in a dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.Survey2Repository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.Survey2Prefs
import cz.jalmevel.cityguide.viewModel.Survey2DetailViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.hideSoftKeyboard2
import cz.jalmevel.et_kutils.next
import cz.jalmevel.et_kutils.previous
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Survey2AnswerData
import kotlinx.android.synthetic.main.fragment_survey2_detail.*

class Survey2Fragment : BaseFragment() {

    // Created on first access and scoped to this fragment through ViewModelProvider(this), so it
    // outlives configuration changes together with the fragment.
    val survey2DetailViewModel: Survey2DetailViewModel by lazy {
        ViewModelProvider(this).get(Survey2DetailViewModel::class.java)
    }
    // Set to true only in the success dialog's callback; after that a back press leaves directly
    // instead of offering to save.
    private var successfullySend = false
    // Null until the first showData call, which builds the pages; later calls reuse it, so the
    // page list is built only once.
    var viewPagerAdapter: Survey2FragmentPagerAdapter? = null

    companion object {

        const val SURVEY = "SURVEY"

        /**
         * Puts the survey in the arguments bundle so that a fragment recreated by the framework
         * still has it in onCreate.
         */
        fun newInstance(survey: Survey2): Survey2Fragment {
            return Survey2Fragment().also {
                val bundle = Bundle()
                bundle.putParcelable(SURVEY, survey)
                it.arguments = bundle
            }
        }
    }

    override var sectionTitle: String = "Úvod"

    // Keeps a reference to the caller's list rather than a copy, so pages added to that list after
    // construction are still counted and returned.
    class Survey2FragmentPagerAdapter(
        fragmentManager: FragmentManager,
        private val fragments: List<BaseFragment>
    ) :
        FragmentStatePagerAdapter(fragmentManager) {
        override fun getItem(position: Int): BaseFragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        println("XXXX onCreate")
        // Without a survey argument nothing is posted, but the observers below are still
        // registered.
        arguments?.getParcelable<Survey2>(SURVEY)?.let {
            println("XXXX onCreate SURVEY ID ${it.id}")
            survey2DetailViewModel.survey2.postValue(it)
            // Restored state takes precedence over the stored incomplete survey, so edits made
            // before recreation are not replaced by older data.
            val answers: List<Survey2AnswerData>? =
                if (savedInstanceState != null && savedInstanceState.containsKey("answers")) {
                    savedInstanceState.getParcelableArrayList("answers")
                } else {
                    // One answer per question, prefilled from a previously saved incomplete survey
                    val answersFromMemory = Survey2Prefs.getInCompleteSurvey2(it.id)
                    // Matching is by question id. Example: questions 5 and 7 with a stored answer
                    // only for 7 give answer 5 with null fields and otherTextChecked false, and
                    // answer 7 with copied fields. If questions is null, null is posted.
                    it.questions?.map { q ->
                        Survey2AnswerData().also { aD ->
                            aD.id = q.id

                            val answerData =
                                answersFromMemory?.firstOrNull { ans -> ans.id == q.id }
                            aD.otherText = answerData?.otherText
                            aD.choices = answerData?.choices
                            aD.otherTextAns = answerData?.otherTextAns
                            aD.otherTextChecked = answerData?.otherTextChecked ?: false
                            aD.otherText = answerData?.otherText
                            aD.number = answerData?.number
                            aD.text = answerData?.text
                        }
                    }
                }
            survey2DetailViewModel.survey2Answers?.postValue(answers?.toMutableList())
        }

        survey2DetailViewModel.survey2.observe(this, Observer {
            showData(it)
        })

        // Runs on every change to the answers. Only an explicit false disables the button; a null
        // from isRequiredAndFilled does not. Example: with three questions where index 1 returns
        // false, the button is disabled and drawn at 0.25 alpha.
        survey2DetailViewModel.survey2Answers.observe(this, Observer { _ ->
            var isRequired = true

            survey2DetailViewModel.survey2.value?.questions?.forEachIndexed { index, _ ->
                if (survey2DetailViewModel.isRequiredAndFilled(index) == false)
                    isRequired = false
            }
            sendButton.isEnabled = isRequired

            if (sendButton.isEnabled) {
                sendButton?.alpha = 1.0F
            } else {
                sendButton?.alpha = .25f
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {

        // A null answer list is saved as an empty list. On restore the key is then present, so an
        // empty list is posted instead of rebuilding answers from the stored survey.
        outState.putParcelableArrayList(
            "answers",
            ArrayList(this.survey2DetailViewModel.survey2Answers.value ?: ArrayList())
        )
        super.onSaveInstanceState(outState)
    }

    // Returns false in every branch. The order is: leave if sent or already answered; prompt if no
    // map fragment is on the child back stack; otherwise close the map.
    override fun onBackPressed(): Boolean {
        if (successfullySend || survey2DetailViewModel.survey2.value?.answerStatus == "answered") {
            activity?.supportFragmentManager?.popBackStack()
            return false
        } else if (childFragmentManager.backStackEntryCount < 1) {
            showNoCompleteDialog()
            return false
        } else {
            // Shows the buttons again, which were hidden when the map was opened, and resets the
            // start button's text before popping the map.
            buttonsLinearLayout.visible(true)
            renderTextOfNextButton()
            (activity as? MainActivity)?.showToolbar(0, sectionTitle, true)
            childFragmentManager.popBackStack()

        }
        return false
    }

    // Saving stores the current answers under the survey id; if either is missing, nothing is
    // stored. Both choices pop this fragment from the parent manager.
    private fun showNoCompleteDialog() {
        context?.let {
            AlertDialog.Builder(it)
                .setTitle("Uložit anketu")
                .setMessage(appContext.getString(cz.jalmevel.et_kutils.R.string.save_defect_message_kutils))
                .setPositiveButton(appContext.getString(cz.jalmevel.et_kutils.R.string.save_kutils)) { _, _ ->
                    survey2DetailViewModel.survey2Answers.value?.let {
                        survey2DetailViewModel.survey2.value?.id?.let { id ->
                            Survey2Prefs.setInCompleteSurvey2(id, it)
                        }
                    }
                    parentFragmentManager.popBackStackImmediate()
                }
                .setNegativeButton(appContext.getString(cz.jalmevel.et_kutils.R.string.dont_save_kutils)) { _, _ ->
                    parentFragmentManager.popBackStackImmediate()
                }
                .create().show()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        (activity as? MainActivity)?.showToolbar(0, sectionTitle, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_survey2_detail, container, false)
    }

    // Called on each survey emission, so the click listeners are reassigned each time, while the
    // pages are created only on the first call.
    fun showData(survey: Survey2) {
        nextButton.setOnClickListener {

            val surveyFromVM = survey2DetailViewModel.survey2.value

            (context as? MainActivity)?.hideSoftKeyboard2()

            viewPager?.let { viewP ->
                when {
                    // Intro and summary pages: a geolocated survey needs its location verified first
                    viewP.currentItem == 0 || viewP.currentItem == viewPagerAdapter?.count ->
                        if (surveyFromVM?.isGeolocated == true && surveyFromVM.geolocationUnlocked == false && !CityguidePrefs.getOpenedGeolocationSurvey()
                                .contains(survey2DetailViewModel.survey2.value?.id)
                        ) {
                            buttonsLinearLayout.visible(false)
                            showGeolocationFragment()
                            return@setOnClickListener
                        }
                    else ->
                        if (!survey2DetailViewModel.isRequiredAndFilled(viewP.currentItem - 1) &&
                            survey2DetailViewModel.survey2.value?.answerStatus != "answered"
                        ) {
                            // Only the positive choice advances; otherwise the pager stays on the
                            // unfilled question.
                            context?.showYesNoDialog(
                                "Povinná otázka",
                                "Tato otázka je nevyplněná, opravdu chcete přejít na další otázku?",
                                { _, _ ->
                                    viewPager?.next()
                                }
                            )
                            return@setOnClickListener
                        }
                }
                viewP.next()
            }
        }

        previousButton.setOnClickListener {

            (context as? MainActivity)?.hideSoftKeyboard2()

            viewPager?.previous()
        }

        sendButton?.setOnClickListener {

            (context as? MainActivity)?.hideSoftKeyboard2()

            sendAnswer()
        }

        if (viewPagerAdapter == null) {
            // Intro page, one page per question, summary page
            val fragments: MutableList<BaseFragment> = mutableListOf()
            // The first page is the intro and the last is the summary, selected by the boolean
            // flags of newInstance.
            fragments.add(Survey2PageFragment.newInstance(null, true, false))
            survey.sortedQuestion?.forEachIndexed { index, _ ->
                fragments.add(
                    Survey2PageFragment.newInstance(index)
                )
            }
            // The adapter is created before the summary page is added, but it shares the list, so
            // its count includes the summary. Example: 4 questions give 6 pages at positions 0 to
            // 5, and renderButtons receives 5 as the last position.
            viewPagerAdapter = Survey2FragmentPagerAdapter(childFragmentManager, fragments)
            fragments.add(
                Survey2PageFragment.newInstance(null, false, true)
            )
            renderButtons(0, fragments.size - 1)

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {

                }

                // Example with 6 pages: position 0 shows the section title, position 5 shows
                // "Souhrn", and position 2 shows "2/4".
                override fun onPageSelected(position: Int) {

                    if (position == 0) {
                        (activity as? MainActivity)?.showToolbar(0, sectionTitle, true)
                    } else
                        if (position == fragments.size - 1) {
                            (activity as? MainActivity)?.showToolbar(0, "Souhrn", true)
                        } else
                            if (position > 0) {
                                (activity as? MainActivity)?.showToolbar(
                                    0,
                                    "${position}/${fragments.size - 2}",
                                    true
                                )
                            }
                    renderButtons(position, fragments.size - 1)
                }
            })
        }

        // With swiping disabled, pages change only through the buttons and goOnIndex, so the
        // required-question and geolocation checks in the next button cannot be bypassed.
        viewPager?.setSwipeEnabled(false)
        viewPager?.adapter = viewPagerAdapter
    }

    // The back stack entry is what onBackPressed counts to tell that the map is open and should be
    // popped.
    fun showGeolocationFragment() {
        childFragmentManager.beginTransaction().add(
            cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout,
            Survey2GeolocationMapFragment.newInstance()
        ).addToBackStack(null).commit()
    }

    // maxSize is the last page position, which is the summary page. An answered survey never shows
    // the send button, whatever the page.
    fun renderButtons(position: Int, maxSize: Int) {
        when (position) {
            0 -> {
                renderTextOfNextButton()
                nextButton.visible(true)
                previousButton.visible(false)
                sendButton.visible(false)
            }

            maxSize -> {
                nextButton.visible(false)
                previousButton.visible(true)
                sendButton.visible(true)
            }
            else -> {
                nextButton.text = "Další"
                nextButton.visible(true)
                previousButton.visible(true)
                sendButton.visible(false)
            }
        }
        if (survey2DetailViewModel.survey2.value?.answerStatus == "answered") {
            sendButton.visible(false)
        }
    }

    fun renderTextOfNextButton() {
        val surveyFromVM = survey2DetailViewModel.survey2.value
        // Uses the same condition as the next button's geolocation gate, so the label matches what
        // a click will do.
        if (surveyFromVM?.isGeolocated == true && surveyFromVM.geolocationUnlocked == false && !CityguidePrefs.getOpenedGeolocationSurvey()
                .contains(survey2DetailViewModel.survey2.value?.id)
        ) {
            nextButton.text = "Ověřit polohu"
        } else {
            nextButton.text = "Spustit"
        }
    }

    fun goOnIndex(index: Int) {
        // Adds one to skip the intro page. Example: question index 0 selects page 1.
        viewPager.currentItem = index + 1
    }

    // Does nothing when no answers are loaded. For each answer with otherTextChecked, otherText is
    // copied into otherTextAns in place before sending.
    fun sendAnswer() {
        survey2DetailViewModel.survey2Answers.value?.let { survey2Answers ->
            val id = survey2DetailViewModel.survey2.value?.id ?: ""

            survey2Answers.forEach {

                if (it.otherTextChecked == true) {
                    it.otherTextAns = it.otherText
                }
            }

            Survey2Repository.sendAnswer(survey2Answers, id).observeOnceWhenFinished(this) {

                when (it.status) {
                    // The loading state shows the overlay, and any other state hides it before the
                    // result dialog.
                    Status.LOADING -> {
                        showLoading()
                    }
                    else -> {
                        hideLoading()

                        when (it.status) {
                            Status.SUCCESS -> {
                                context?.showOkDialog(
                                    "Odesláno", "Anketa je úspěšně odeslána.",
                                    { _, _ ->
                                        successfullySend = true
                                        parentFragmentManager.popBackStackImmediate()
                                    }
                                )
                            }
                            else -> {
                                // Uses the error's title and message when the data is a BaseError;
                                // otherwise it falls back to fixed texts.
                                context?.showOkDialog(
                                    (it.data as? BaseError)?.title ?: "Chyba",
                                    (it.data as? BaseError)?.msg ?: "Neznámá chyba"
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    fun showLoading() {
        // The overlay is looked up in the current view, so nothing happens if the view is already
        // destroyed.
        view?.findViewById<FrameLayout>(R.id.fl_loading)?.visible(true)
    }

    fun hideLoading() {
        view?.findViewById<FrameLayout>(R.id.fl_loading)?.visible(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
