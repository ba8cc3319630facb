/*
 * Base fragment for screens built from a dynamic widget list. An inner widget provider builds the
 * recycler adapter and, after loading data, calls showData, which subclasses override to fill the
 * list. View creation and activity setup are passed to that provider through w. A network observer
 * reruns showData once a connection is reported and then detaches itself. Swiping a list item
 * marks it hidden in the database and removes it along with a following space separator, and an
 * undo snackbar reverses both steps.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.ItemTouchHelper

import com.google.android.material.snackbar.Snackbar

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.preparator.LiveDataRepository
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.livedata.ConnectionInfo
import cz.jalmevel.et_kutils.widgetBase.BaseWidgetProvider2
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class BaseDynamicWidgetFragmentV2(accessabilityIsList: Boolean = true) : BaseFragment(), IBaseWidgetFragment2 {

    private val widgetProvider: BaseWidgetProvider2 = object : BaseWidgetProvider2() {
        override val accessibilityIsList: Boolean = accessabilityIsList

        // activity!! throws if the adapter is created while the fragment has no activity, so this
        // must run only while attached.
        override fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
            MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())

        override fun initAdditional() {
            super.initAdditional()
            // Toolbar types other than 1 reserve getDp(100) as scroll bar height.
            if (c.toolbarType != 1) {
                scrollBarHeight = getDp(100)
            }
        }

        override fun loadData() {
            // The base load runs first, so showData sees whatever it prepared.
            super.loadData()
            showData()
        }
    }

    override val w: BaseWidgetProvider2
        get() = widgetProvider

    open fun showData() {
    }

    /**
     * Runs on each connectivity change, but only a connected state triggers showData. It then
     * removes every networkLiveData observer owned by this fragment, so each registration
     * refreshes at most once.
     */
    private val observerOnlineRefresh = Observer<ConnectionInfo> {
        if (it.isConnected()) {
            showData()
            LiveDataRepository.networkLiveData.removeObservers(this)
        }
    }

    fun registerRefreshObserver() {
        // Removing first keeps repeated calls from stacking observers, so a reconnect triggers a
        // single showData.
        LiveDataRepository.networkLiveData.removeObservers(this)
        LiveDataRepository.networkLiveData.observe(this, observerOnlineRefresh)
    }

    fun setupSwipeToHide() {
        // Swipe handling is not set up when the provider has no adapter yet.
        val adapter = w.adapter ?: return

        val swipeHandler = SwipeToDeleteCallback { pos, _ ->
            val widget = adapter.model[pos] as? ListItemWidgetV2 ?: return@SwipeToDeleteCallback

            // Hide in database
            GlobalScope.launch {
                // Launched without waiting, so the list changes at once whatever the database call
                // does.
                App.database.itemDao().setHidden(widget.id)
            }

            // Remove widget and its separator from adapter
            var separatorWidget: SpaceWidget? = null
            // Only a SpaceWidget directly after the item counts as its separator; the last item
            // has none.
            if (adapter.model.size() > pos + 1) {
                val next = adapter.model[pos + 1]
                if (next is SpaceWidget) {
                    // The separator is removed before the item so that pos + 1 still points to it.
                    adapter.model.remove(pos + 1)
                    separatorWidget = next
                }
            }
            adapter.model.remove(pos)
            adapter.notifyItemRemoved(pos)
            if (separatorWidget != null) {
                // After removing pos, the separator would have shifted into pos, so its
                // notification also uses pos. For example, with the item at 3 and the separator at
                // 4, both notifications report 3.
                adapter.notifyItemRemoved(pos)
            }

            showUndoSnackbar(adapter, widget, pos, separatorWidget)
        }

        ItemTouchHelper(swipeHandler).attachToRecyclerView(w.recyclerView)
    }

    private fun showUndoSnackbar(adapter: MyDynamicWidgetRecyclerAdapter, widget: ListItemWidgetV2, pos: Int, separatorWidget: SpaceWidget?) {
        val activity = activity ?: return
        // With no CoordinatorLayout R.id.coordinator, no snackbar appears and the item stays
        // hidden with no undo.
        val coordinatorLayout = activity.findViewById<CoordinatorLayout>(R.id.coordinator) ?: return

        val snackbar = Snackbar.make(
            coordinatorLayout,
            R.string.snack_bar_text,
            Snackbar.LENGTH_LONG
        )
        snackbar.setActionTextColor(Color.parseColor("#D0A93A"))
        snackbar.setAction(R.string.snack_bar_undo) {
            // Restore in database
            GlobalScope.launch {
                App.database.itemDao().setHidden(widget.id, false)
            }

            // Re-add widget and its separator to adapter
            adapter.model.add(pos, widget)
            // The item goes back at pos first, so the separator then fits at pos + 1 and the
            // previous order returns.
            adapter.notifyItemInserted(pos)
            if (separatorWidget != null) {
                adapter.model.add(pos + 1, separatorWidget)
                adapter.notifyItemInserted(pos + 1)
            }
        }
        snackbar.show()
    }

    /**
     * Variant for callers that supply their own text and undo action; it is skipped the same way
     * when there is no coordinator.
     */
    fun showUndoSnackbar(text: String, onUndo: () -> Unit) {
        val activity = activity ?: return
        val coordinatorLayout = activity.findViewById<CoordinatorLayout>(R.id.coordinator) ?: return

        val snackbar = Snackbar.make(
            coordinatorLayout,
            text,
            Snackbar.LENGTH_LONG
        )
        snackbar.setActionTextColor(Color.parseColor("#D0A93A"))
        snackbar.setAction(R.string.snack_bar_undo) {
            onUndo()
        }
        snackbar.show()
    }

    override fun onDestroyView() {
        // Both supertypes define onDestroyView, so each is called explicitly, with the interface
        // part first.
        super<IBaseWidgetFragment2>.onDestroyView()
        super<BaseFragment>.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The provider builds and returns the view hierarchy.
        return w.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Provider setup runs before the base fragment's onActivityCreated.
        w.onActivityCreated(savedInstanceState)
        super.onActivityCreated(savedInstanceState)
    }
}
