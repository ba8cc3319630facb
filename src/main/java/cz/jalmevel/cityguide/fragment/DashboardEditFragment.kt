/*
 * Lets the user reorder dashboard sections by dragging them, then saves the new order. When data
 * is first shown, the starting guid-to-position map is recorded once in oldSections. Each drag
 * move calls checkChanges, which rebuilds the map from the adapter and posts whether any position
 * differs. A save button, added once the activity is created, observes that flag to enable itself;
 * on click it stores the current map and goes back. recView is lateinit, so addToInitAdditional
 * has to set it before addSavingButton pads it.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.google.android.material.button.MaterialButton
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.dpToPx
import cz.jalmevel.et_kutils.getDpToPx
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.livedata.SingleLiveEvent
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.SwipeAndDragHelper

class DashboardEditFragment : DashboardFragment() {

    // region Non-null member variables
    override var sectionTitle = "Úprava hlavní obrazovky"
    private lateinit var recView: IndexFastScrollRecyclerView

    // region Nullable member variables
    private var savingButtonLayout: CoordinatorLayout? = null
    /**
     * Baseline order as section guid to list index, recorded once from the first data shown; null
     * until then.
     */
    private var oldSections: Map<Long, Int>? = null
    /**
     * Carries the result of each checkChanges call; addSavingButton observes it to switch the save
     * button on or off.
     */
    private val dashboardItemIsMovedLiveData = SingleLiveEvent<Boolean>()
    // endregion

    // region Lifecycle functions
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Placed here rather than in onCreateView because it calls requireView and looks up the
        // coordinator container inside the inflated view.
        addSavingButton(requireContext())
    }
    // endregion

    // region Init functions
    override fun prepareNavigation(activity: FragmentActivity) {
        if (activity is MainActivity) {
            activity.showToolbar(0, sectionTitle, true)
            activity.handleBottomNavigation(false)
        }
    }

    override fun addToInitAdditional(w: BaseWidgetProvider2) {
        super.addToInitAdditional(w)

        // Every move made by dragging reruns the comparison against the baseline.
        w.swipeAndDragHelperDelegate = SwipeAndDragHelper.MoveSwipeAndDragHelperDelegate {
            checkChanges()
        }
        // Only dragging is enabled, so items can be reordered but not swiped away.
        w.swipeAndDragHelperType = SwipeAndDragHelper.Type.DRAG
        w.recyclerView?.let {
            recView = it
        }
    }

    override fun additionalFunToShowData(sections: List<SectionBrief>) {
        // Only the first call records anything, so later refreshes keep the original order as the
        // baseline. For example, sections A, B, C give {A:0, B:1, C:2}.
        if (oldSections == null)
            oldSections = mutableMapOf<Long, Int>().apply {
                sections.forEachIndexed { index, section ->
                    put(section.guid, index)
                }
            }
    }

    override fun showData() {
        super.showData()

        context?.showOkDialog("Informace", "Pokud si přejete změnit pořadí položek nacházejících se na hlavní obrazovce, vyberte položku, kterou chcete přesunout, dlouze ji podržte a následně přesuňte na požadovanou pozici.")
    }
    // endregion

    // region Getters & Setters
    private fun createMap(): Map<Long, Int> {
        val map = mutableMapOf<Long, Int>()

        // Items that are not BasicDashboardWidget are skipped but still use up an index, so each
        // value is the item's adapter position.
        w.adapter?.model?.forEachIndexed { index, model ->
            ((model as? BasicDashboardWidget)?.section)?.apply {
                map[guid] = index
            }
        }

        return map
    }
    // endregion

    // region Logic functions
    private fun checkChanges() {
        var change = false

        // Dragging C to the top gives {C:0, A:1, B:2}, and A no longer matches 0, so change is
        // true. Dragging it back restores the baseline and gives false. A guid missing from the
        // baseline reads as null and also counts as a change.
        createMap().forEach { (t, u) ->
            if (oldSections?.get(t) != u)
                change = true
        }

        dashboardItemIsMovedLiveData.value = change
    }

    private fun save() {
        // Stores the current adapter positions, not the baseline.
        CityguidePrefs.saveDashboardMap(createMap())
    }
    // endregion

    // region UI functions
    private fun addSavingButton(context: Context) {
        val buttonHeightPx = getDp(50)

        // Keeps a repeated onActivityCreated from adding a second button.
        if (savingButtonLayout == null) {
            val layoutInflater = LayoutInflater.from(context)
            val parent: CoordinatorLayout? = requireView().findViewById<CoordinatorLayout>(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout)
            val view = layoutInflater.inflate(R.layout.layout_saving_button, parent, false) as CoordinatorLayout
            val button: Button = view.findViewById<MaterialButton>(R.id.savingButton)
            val coordinatorButton: CoordinatorLayout = view.findViewById(R.id.coordinatorButton)

            savingButtonLayout = view

            // With no container found, the layout is still configured but never attached.
            parent?.addView(savingButtonLayout)

            fun paramsForLayout(params: CoordinatorLayout.LayoutParams) = params.apply {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            fun paramsForButton(height: Int, params: CoordinatorLayout.LayoutParams): CoordinatorLayout.LayoutParams {
                params.gravity = Gravity.CENTER
                params.bottomMargin = 8.getDpToPx().toInt()
                params.topMargin = 8.getDpToPx().toInt()
                params.rightMargin = 16.getDpToPx().toInt()
                params.leftMargin = 16.getDpToPx().toInt()
                params.width = ViewGroup.LayoutParams.MATCH_PARENT
                params.height = height

                return params
            }

            coordinatorButton.layoutParams = (coordinatorButton.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                paramsForLayout(this)
            }

            button.layoutParams = (button.layoutParams as? CoordinatorLayout.LayoutParams)?.apply {
                paramsForButton(buttonHeightPx, this)
            }
            button.text = getString(R.string.save)
            button.setOnClickListener {
                save()

                // Leaves the edit screen right after the order is stored.
                requireActivity().onBackPressed()
            }

            val shape = GradientDrawable()
            shape.cornerRadius = 25f.dpToPx
            button.background = shape
            coordinatorButton.setBackgroundColor(etColor(cz.jalmevel.et_kutils.R.color.white))

            // Bottom padding equal to the button height lets the last items scroll clear of the
            // overlaid button. The button's 8 dp vertical margins are not included.
            recView.setPadding(recView.paddingLeft, recView.paddingTop, recView.paddingRight,
                    buttonHeightPx)

            dashboardItemIsMovedLiveData.observe(viewLifecycleOwner, Observer {
                // The button is enabled only while the current order differs from the baseline.
                // Until the first move, it keeps whatever state the layout gives it.
                button.isEnabled = it
            })
        }
    }
    // endregion

    // region Static functions
    companion object {

        fun newInstance(): DashboardEditFragment =
            DashboardEditFragment()
    }
    // endregion
}
