/*
 * Lists surveys from Survey2ViewModel as widgets in a swipe-to-refresh list. onCreate wires three
 * observers: a one-shot one that opens the survey named by the SURVEY_ID argument, one that
 * rebuilds the list on each change, and one that mirrors the loading flag into the refresh
 * spinner. Loading starts when refresh posts to the view model's reload flag, first from
 * onActivityCreated and then on each swipe. Tapping a survey opens its detail fragment or shows an
 * ended dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.viewModel.Survey2ViewModel
import cz.jalmevel.cityguide.widget.W.baseTextWidget
import cz.jalmevel.cityguide.widget.W.survey2widget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

import java.util.Date

class Survey2ListFragment : SectionWidgetFragment() {
    override var sectionTitle: String = "Ankety"

    /**
     * Created on first use and scoped to this fragment, so it survives configuration changes with
     * it.
     */
    val surveyViewModel by lazy {
        ViewModelProvider(this).get(Survey2ViewModel::class.java)
    }

    override val w: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override val accessibilityIsList = true

        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
            // The activity is force-unwrapped, so the adapter must be created while the fragment
            // is attached.
            return MyDynamicWidgetRecyclerAdapter(this@Survey2ListFragment.activity!!, MyMapperContext())
        }

        override fun initAdditional() {
            super.initAdditional()
            if (c.toolbarType != 1) {
                this.scrollBarHeight = 100.getDp()
            }
            swipeAndDragHelperType = SwipeAndDragHelper.Type.SWIPE
            // The swipe callback is empty, so a swiped row triggers nothing in this fragment.
            swipeAndDragHelperDelegate = object : SwipeAndDragHelper.SwipeAndDragHelperDelegate {
                override fun onViewSwiped(position: Int) {
                }

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        w.swipeToRefresh {
            refresh()
        }

        // Open the survey passed in the arguments once the list is loaded
        surveyViewModel?.allSurve2List?.observeOnce { list ->
            arguments?.let {
                // Only the first list emission is checked, so the argument survey opens at most
                // once. A missing id or no matching survey opens nothing.
                val tmpId = it.getString(SURVEY_ID)
                if (tmpId != null && list != null) {
                    list.find { it.id == tmpId }?.let {
                        navigator?.navigate(Survey2Fragment.newInstance(it))
                    }
                }
            }
        }

        // Every list change rebuilds all widgets from the current value.
        surveyViewModel?.allSurve2List?.observe(this) {
            showData()
        }

        surveyViewModel.loading.observe(this) {
            w.swipeLayout?.let { layout ->
                layout.isRefreshing = it
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading is first requested here; the one-shot and list observers fire once data arrives.
        refresh()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        if (activity is MainActivity) {
            activity.showToolbar(title = sectionTitle, showBack = true)
        }
    }

    override fun showData() {
        val widgets = MyDynamicWidgetListModel()

        surveyViewModel?.allSurve2List?.value?.forEach { survey ->
            widgets.add(survey2widget(survey, {
                // Answered surveys always open, whatever their date range.
                if (survey.answerStatus == "answered") {
                    navigator?.navigate(Survey2Fragment.newInstance(survey))
                } else {
                    val now = Date().time
                    // Unanswered surveys open only while now lies in the inclusive
                    // fromDate..toDate range. For example, from=1000, to=2000, now=1500 opens,
                    // while now=2500, or either date null, shows the ended dialog.
                    if ((survey.dateRange?.fromDate != null && survey.dateRange?.toDate != null
                                && survey.dateRange?.fromDate?.time!! <= now
                                && now <= survey.dateRange?.toDate?.time!!) ||
                            (survey.answerStatus == "answered" && survey.showResults == true)

                    ) {
                        navigator?.navigate(Survey2Fragment.newInstance(survey))
                    } else {
                        context?.showOkDialog(title = "Anketa", text = "Anketa je již ukončena.")
                    }
                }
            }))
        }

        // An empty or not yet loaded list shows a single "no items" text widget instead of a blank
        // screen.
        if (widgets.size() == 0) {
            widgets.add(baseTextWidget(appContext.getString(R.string.no_items_found)))
        }

        // Diffing against the previous list updates only the rows that changed.
        w.adapter?.updateDataUsingDiff(widgets)
    }

    fun refresh() {
        // postValue lets a reload be requested from any thread; the view model reacts to the true
        // value.
        surveyViewModel.reload.postValue(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val SURVEY_ID = "SURVEY_ID"

        fun newInstance(surveyId: String? = null): Survey2ListFragment {
            val h = Survey2ListFragment()
            h.arguments = Bundle().apply {
                // With a null id the bundle stays empty, so no survey is opened automatically.
                if (surveyId != null) {
                    putString(SURVEY_ID, surveyId)
                }
            }
            return h
        }


    }
}
