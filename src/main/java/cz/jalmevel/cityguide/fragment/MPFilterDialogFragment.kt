/*
 * Shows a filter dialog that lists category headers and their subcategory switches, built from a
 * FilterConf read once from the parent fragment's view model. onCreateDialog inflates the layout,
 * wires the RecyclerView to the adapter, calls loadData and pins the window to the top-right
 * corner. Toggling a header pushes its state down to its subcategory rows, and toggling a row can
 * tick or untick the header. Both listeners change the same FilterConf object and post it back to
 * the view model. A left-to-right fling over the list closes the dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.widget.CompoundButton
import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import kotlin.math.abs

class MPFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {
    companion object {
        /**
         * A fling counts as a swipe only if it travels more than 120 px along an axis and is
         * faster than 200 px/s on that same axis.
         */
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_THRESHOLD_VELOCITY = 200

        /**
         * The arguments are an empty Bundle, so no filter state is passed this way; the data comes
         * from the parent in loadData.
         */
        fun newInstance(): MPFilterDialogFragment {
            val df = MPFilterDialogFragment()

            val bundle = Bundle()
            df.arguments = bundle

            return df
        }
    }

    var sectionGuid: Long? = null
    /**
     * The detector is built when the fragment is constructed, using the application context, and
     * gets its events from the touch listener set up in onCreateDialog.
     */
    val detector = GestureDetectorCompat(getAppContext(), RecyclerViewOnGestureListener())
    /**
     * This color is resolved from the theme when the fragment is constructed and is used only as
     * the background of header rows.
     */
    var sectionColor: Int = getAppContext().getThemeColor(R.attr.primaryEtColor)

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())
    }

    /**
     * Rows appear only if the parent fragment implements MpItemsViewModelInterface and exposes a
     * filterConf; otherwise the list stays empty. showData runs once, with the first value
     * observed.
     */
    override fun loadData() {
        super.loadData()

        (parentFragment as? MpItemsViewModelInterface)?.run {
            mpItemsViewModel?.filterConf?.let { ld ->
                ld.observeOnce {
                    showData(it)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()

        if (recyclerView?.parent == null) {
            recyclerView = RecyclerView(requireContext())
        } else {
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }

        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.dialog_filter, null)
        // The list used from here on is the one in the inflated layout, which replaces any
        // RecyclerView assigned above.
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)

        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        if (adapter == null) {
            adapter = createAdapter()
        }
        // This must run after the adapter is created, because showData writes rows through
        // adapter?. and they would be dropped if adapter were still null.
        loadData()
        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        val builder = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
        builder.setView(view)

        val dialog = builder.create()

        // The listener only passes events to the gesture detector and returns false, so scrolling
        // and switch taps still reach the list and its rows.
        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }
        })

        // The dialog is pinned to the top-right corner with no margin, and its enter and exit
        // animation comes from the style.
        dialog.window?.attributes?.apply {
            gravity = Gravity.TOP or Gravity.RIGHT
            horizontalMargin = 0f
            verticalMargin = 0f
            windowAnimations = R.style.FilterDialogAnimation
        }

        return dialog
    }

    /**
     * Builds a flat list with each category's header, if it has a main entry, followed by its
     * subcategory rows. A missing id becomes "-1", so several id-less entries share that idString,
     * and lookups by id then hit only the first one.
     */
    fun showData(filterConf: FilterConf?) {
        val newList = MyDynamicWidgetListModel()

        filterConf?.categories?.forEach { cat ->
            cat.main?.run {
                newList.add(
                    MpFilterHeaderWidget(this.id ?: "-1").apply {
                        this.headerText = this@run.name ?: ""
                        this.backgroundColor = sectionColor
                        this.checked = this@run.checked
                        // Finds the category by its main id, not through the captured cat, sets
                        // its flag, copies b to every subcategory and updates the matching row
                        // widgets. It then posts the whole FilterConf.
                        this.onCheckedChanges = CompoundButton.OnCheckedChangeListener { list, b ->
                            filterConf.categories?.firstOrNull { it.main?.id == this@run.id }?.main?.checked =
                                b
                            filterConf.categories?.firstOrNull { it.main?.id == this@run.id }?.subCategories?.forEach { sub ->
                                sub.checked = b

                                val v =
                                    adapter?.model?.firstOrNull { it.idString == sub.id } as? MPFilterRowWidget
                                v?.switchFromParent(b)
                            }
                            (parentFragment as? MpItemsViewModelInterface)?.mpItemsViewModel?.filterConf?.postValue(
                                filterConf
                            )
                        }
                    }
                )
            }
            cat.subCategories?.forEach { sub ->
                newList.add(MPFilterRowWidget(sub.id ?: "-1").apply {
                    this.text = sub.name ?: ""
                    this.checked = sub.checked
                    this.tintColor = getAppContext().getThemeColor(R.attr.primaryEtColor
                        )

                    // Checking a row ticks the header only when no sibling is left unchecked. For
                    // example, with A and B both off, checking A leaves B off and the header stays
                    // unticked; checking B then ticks it. Unchecking any row clears the header.
                    this.onCheckedChanges = CompoundButton.OnCheckedChangeListener { id, checked ->
                        filterConf.categories?.firstOrNull { it.main?.id == cat.main?.id }?.subCategories?.firstOrNull { it.id == sub.id }
                            ?.checked = checked

                        if (checked) {
                            if (filterConf.categories?.firstOrNull { it.main?.id == cat.main?.id }?.subCategories?.firstOrNull { !it.checked } == null) {
                                val v =
                                    adapter?.model?.firstOrNull { it.idString == cat.main?.id } as? MpFilterHeaderWidget
                                v?.chengeCheckWithoutChange(true)
                            }
                        } else {
                            filterConf.categories?.firstOrNull { it.main?.id == cat.main?.id }?.main?.checked =
                                false
                            val v =
                                adapter?.model?.firstOrNull { it.idString == cat.main?.id } as? MpFilterHeaderWidget
                            v?.chengeCheckWithoutChange(false)
                        }
                        (parentFragment as? MpItemsViewModelInterface)?.mpItemsViewModel?.filterConf?.postValue(
                            filterConf
                        )
                    }
                })
            }
        }
        // The new list goes to the adapter, which updates its rows by idString.
        adapter?.updateDataUsingDiffByIdStr(newList)
    }

    override fun initAdditional() {}

    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // e1 can be null when the start of the gesture was not seen, so no distance can be
            // measured.
            if (e1 == null) return super.onFling(e1, e2, velocityX, velocityY)

            // For example, a touch going down at x=100 and up at x=300 with velocityX=500 gives
            // 200>120 and 500>200, so the dialog is dismissed. Horizontal checks come first, so a
            // diagonal fling wins as horizontal.
            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // right -> left
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                // left -> right
                dialog?.dismiss()
            } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                //swipe up
            } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                //swipe down
            }
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }
}
