/*
 * Shows the user's defect reports as a list that can be swiped. showData builds a
 * MyDynamicWidgetListModel from locally stored incomplete defects, followed by defects fetched
 * from the server when an instance id exists. It then pushes the model to the provider's adapter
 * as a diff. Swiping a row deletes that incomplete defect and calls showData again. Each emission
 * of DefectsPrefs' live data also rebuilds the list.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DefectUtils
import cz.jalmevel.cityguide.utils.toDefect
import cz.jalmevel.cityguide.viewModel.DefectsViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.defects.DefectWidget
import cz.jalmevel.et_kutils.defects.DefectWidgetFactory
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class DefectsListFragment : SectionWidgetFragment() {

    companion object {
        fun newInstance() = DefectsListFragment()
    }

    val defectsViewModel by lazy { ViewModelProvider(this).get(DefectsViewModel::class.java) }

    /**
     * Resolved at construction through appContext, not through the fragment's own context.
     */
    override var sectionTitle: String = appContext.getString(R.string.defect_list_fragment_title)

    val defectWidgetFactory = DefectWidgetFactory()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        // SRC_IN keeps the spinner's shape but paints it in the section colour; if there is no
        // indeterminate drawable, the safe call skips the tint.
        progressBar.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // The bottom navigation is changed only when the host is a MainActivity; any other host is
        // left as it is.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The toolbar item opens the same new-defect flow as the empty-list placeholder.
        this.createMenuItem(appContext.getString(R.string.nova), Icon("assets://add_photo", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) { navigator?.navigateToDefects2() }
    }

    override val w = object : BaseWidgetProvider2() {
        override val accessibilityIsList = true
        // activity!! throws if the adapter is created while the fragment is detached.
        override fun createAdapter() = MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun initAdditional() {
            super.initAdditional()

            // The 100 dp scroll bar height is set only for toolbar types other than 1.
            if (c.toolbarType != 1) {
                scrollBarHeight = 100.dp
            }

            swipeAndDragHelperType = SwipeAndDragHelper.Type.SWIPE
            // Swiping a row removes the matching locally stored incomplete defect
            swipeAndDragHelperDelegate = object : SwipeAndDragHelper.SwipeAndDragHelperDelegate {
                override fun onViewSwiped(position: Int) {
                    // position indexes the adapter's model; rows that are not DefectWidget, such
                    // as the placeholder, delete nothing but still trigger a refresh.
                    val item = adapter?.model?.get(position) as? DefectWidget
                    item?.let { DefectsPrefs.deleteInCompleteDefectsById(it.idString) }
                    // The whole list is rebuilt after a swipe rather than one row being removed.
                    showData()
                }
            }
        }

        override fun loadData() {
            super.loadData()

            // Observing with viewLifecycleOwner ties the observer to the view, so it stops with
            // onDestroyView.
            DefectsPrefs.getFavoritesLiveData()?.observe(viewLifecycleOwner, Observer {
                showData()
            })
        }
    }

    override fun showData() {
        // The spinner is shown before either branch, and each branch hides it again.
        w.showLoading()

        DefectUtils.loadDefects()

        CityguidePrefs.instanceIdFromToken?.let {

            // The instance id is sent as the userId query parameter; the result is observed on the
            // fragment's lifecycle.
            CityguideClient.instance.import(RC.oldTicketing.listUrl() + "?userId=$it").observe(this) { it1 ->

                val entities = if (it1 is ApiSuccessResponse) it1.body?.entities else null

                // A failed response or a null body leaves the current list in place, but the
                // spinner is still hidden below.
                if (entities != null) {

                    DefectUtils.saveDefects(entities)

                    val model = MyDynamicWidgetListModel()

                    // Local incomplete defects come first and stay swipeable, so they can be
                    // deleted.
                    DefectsPrefs.getInCompleteDefects()?.forEach { defect ->
                        model.add(
                                defectWidgetFactory.getDefectListWidget(defect, {
                                    navigator?.navigateToDefect2(defect)
                                })
                        )
                    }

                    entities.item?.forEach { itm ->
                        val defect = itm.toDefect(entities.attribute ?: emptyList())
                        // Server defects are added with swipeable = false, so they cannot reach
                        // the swipe delete.
                        model.add(
                                defectWidgetFactory.getDefectListWidget(defect, {
                                    navigator?.navigateToDefect2(defect)
                                }, swipeable = false)
                        )
                    }

                    // The placeholder appears only when both sources are empty; for example, zero
                    // local and zero server defects gives a single placeholder row.
                    if (model.size() == 0) {
                        model.add(defectWidgetFactory.getNoDefectsWidget(R.drawable.icon_add_photo_2,
                                function = {
                                    navigator?.navigateToDefects2()
                                }))
                    }

                    // A diff update keeps unchanged rows instead of rebinding the whole list.
                    w.adapter?.updateDataUsingDiff(model)
                }

                w.hideLoading()
            }
        } ?: run {
            val model = MyDynamicWidgetListModel()

            DefectsPrefs.getInCompleteDefects()?.forEach { defect ->
                model.add(
                        defectWidgetFactory.getDefectListWidget(defect, {
                            navigator?.navigateToDefect2(defect)
                        })
                )
            }

            if (model.size() == 0) {
                model.add(defectWidgetFactory.getNoDefectsWidget(R.drawable.icon_add_photo_2,
                        function = {
                            navigator?.navigateToDefects2()
                        }))
            }

            w.adapter?.updateDataUsingDiff(model)
            w.hideLoading()
        }
    }

    override fun onDestroyView() {
        // Only delegates to the superclass.
        super.onDestroyView()
    }
}
