/*
 * Shows a dialog pinned to the top right of the screen that lists map filter options as checkbox
 * widgets and closes on a fast rightward swipe. onCreateDialog inflates the layout, sets up the
 * RecyclerView with a layout manager and adapter, and calls loadData. That step runs showData,
 * which reads the filters of the parent fragment's MapViewModelNew through observeOnce, turns each
 * entry into a SectionMapFilterWidget and passes the list to the adapter. Ticking a checkbox saves
 * its state in NewFilterPrefs for the current section. Touches on the list also go to a gesture
 * detector, which only watches them.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.widget.CompoundButton
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.viewModel.MapViewModelNew
import cz.jalmevel.cityguide.viewModel.NewFilterPrefs
import cz.jalmevel.cityguide.widget.SectionMapFilterWidget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

class SectionMapFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    /**
     * The detector is built when the fragment is constructed, so it uses appContext; its inner
     * listener reaches this fragment's dialog.
     */
    val detector: GestureDetectorCompat = GestureDetectorCompat(
        appContext,
        RecyclerViewOnGestureListener()
    )

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter = MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

    override fun loadData() {
        super.loadData()

        // The widgets reach the adapter only when the filters observer fires, not during this
        // call.
        showData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        if (recyclerView?.parent == null)
            recyclerView = RecyclerView(requireContext())
        else {
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }

        val v: View = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
        // The list from the inflated layout replaces any instance set above, and it is the one the
        // dialog shows.
        recyclerView = v.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)

        // The width is set to 320 dp through getDp, and only if the inflated list already has
        // layout params.
        recyclerView?.layoutParams?.width = getDp(320)

        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }

        if (adapter == null) {
            adapter = createAdapter()
        }

        // Data loads before the adapter is attached to the list; showData writes to the adapter
        // field, so the order does not matter.
        loadData()

        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        val builder: AlertDialog.Builder = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
        builder.setView(v)

        val dialog = builder.create()

        // onInterceptTouchEvent returns false, so scrolling and checkbox taps still reach the
        // list; the detector just reads the event stream to spot flings.
        recyclerView?.addOnItemTouchListener(object: RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }
        })

        dialog.window?.apply {
            // Anchors the dialog to the top right edge with no margins and plays the
            // FilterDialogAnimation style when it opens or closes.
            attributes?.gravity = Gravity.TOP or Gravity.RIGHT
            attributes?.horizontalMargin = 0F
            attributes?.verticalMargin = 0F

            attributes?.windowAnimations = R.style.FilterDialogAnimation
        }
        return dialog
    }

    private fun showData() {
        // Without a parent fragment there is no view model to read, so the list stays empty.
        if (parentFragment == null) return
        val mapViewModel = ViewModelProvider(requireParentFragment()).get(MapViewModelNew::class.java)

        mapViewModel.filters?.observeOnce {
            val result = MyDynamicWidgetListModel()
            result.addAll(
                it.map {
                    SectionMapFilterWidget().apply {
                        // Keys are cast to Option and values to Boolean, and a mismatch throws
                        // ClassCastException; a null name shows as empty text.
                        this.text = (it.key as Option).name ?: ""
                        this.checked = it.value as Boolean
                        this.icon = Icon((it.key as Option?)?.iconUrl)
                        this.onCheckedChanges = CompoundButton.OnCheckedChangeListener { c, ch ->
                            val value = (it.key as Option).value
                            if (value != null) {
                                // Each toggle builds a fresh NewFilterPrefs for the section guid
                                // and falls back to -1 when that is unset; options with a null
                                // value are not saved.
                                val prefs = NewFilterPrefs(mapViewModel.sectionGuid.value ?: -1)
                                prefs.setFilter(value, ch)
                            }
                        }
                    }
                }
            )
            adapter?.updateData(result)
        }
    }

    override fun initAdditional() {
    }

    // Only a fast swipe to the right closes the dialog; the other directions are ignored.
    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * With no down event e1 is null, so nothing is done. The checks run in this order, so a
         * fling that is far enough both rightward and downward dismisses. For example, moving from
         * x=100 to x=250 at 300 px/s passes both 120 and 200 and closes the dialog.
         */
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            e1 ?: return super.onFling(e1, e2, velocityX, velocityY)

            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                dialog?.dismiss()
            } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            }

            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    companion object {
        /**
         * These are raw pixels and pixels per second, not scaled by screen density.
         */
        private val SWIPE_MIN_DISTANCE = 120
        private val SWIPE_THRESHOLD_VELOCITY = 200
    }
}
