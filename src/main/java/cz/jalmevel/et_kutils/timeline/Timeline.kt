/*
 * Draws a zoomable day-by-day timeline: each day is a horizontal row of item views placed by start
 * time and duration, with an hour legend on top, hour lines behind, a day-label column on the left
 * and a red-line style marker for the current time. update stores the data, recomputes the visible
 * hour range from the items, then rebuilds every row and redraws the marker; zoom changes the
 * scale and runs the same path. createView must run first because all methods read rootView;
 * update must run before zoom because days is lateinit. Clicking an item swaps the selection
 * through the abstract select and unselect hooks and opens a bottom sheet filled by showDetail.
 */
package cz.jalmevel.et_kutils.timeline

import android.graphics.Rect
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.lets
import java.util.Calendar

abstract class Timeline {

    /**
     * Zoom factor applied by doPercent to positions, widths and cell heights; 1 means unscaled.
     */
    open var percet: Float = 1f
    var scaleDpToMin = 2

    lateinit var days: ArrayList<Pair<String, ArrayList<TimeLineItem>>>
    /**
     * Defaults cover 500 to 1200 minutes, giving hour bounds 8 and 20; setMinMaxTime overwrites
     * both pairs when there are items.
     */
    var minTimeMin = 500
    var maxTimeMin = 1200
    var minTimeInt = minTimeMin / 60
    var maxTimeInt = maxTimeMin / 60
    val offsetMin = 30
    /**
     * Horizontal shift used to place hour labels; it is derived from offsetMin but applied in
     * getTimeView, not in the time range.
     */
    val offsetDp = getDp(offsetMin * 2)
    val minRowHeight = getDp(30)

    lateinit var rootView: View
    val cellHeightDp = getDp(93)

    var actualTimeView: View? = null
    /**
     * Drives the once-a-minute redraw of the current-time marker; its callbacks are cleared on
     * detach so nothing runs against a detached view.
     */
    val actualTimeHandler = Handler()
    var filterViewLayout: FrameLayout? = null

    /**
     * Kept so the next click can unselect the previous view and so the bottom sheet knows which
     * item to show.
     */
    var lastViewSelected: View? = null
    var lastItemSelected: TimeLineItem? = null

    fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        rootView = inflater.inflate(R.layout.fragment_timeline, container, false)

        filterViewLayout = rootView.findViewById(R.id.topFilterFrameLayout)
        // The marker loop starts only while the view is attached and stops when it is detached.
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                drawActualTime()
            }

            override fun onViewDetachedFromWindow(v: View) {
                actualTimeHandler.removeCallbacksAndMessages(null)
            }
        })
        return rootView
    }

    fun zoom(percent: Float) {
        percet = percent
        update(days)
    }

    fun update(data: ArrayList<Pair<String, ArrayList<TimeLineItem>>>) {
        // The sheet is hidden first because the views it described are about to be replaced.
        hideBottomInfoWindow()
        days = data
        setMinMaxTime()
        drawTimetable()
        drawActualTime()
    }

    fun onActivityCreated() {
        setScrollviewsListeners()
        setBottomSheetBehavior()
    }

    fun drawTimetable() {
        // Every container is cleared so repeated updates or zooms do not stack old rows.
        rootView.findViewById<LinearLayout>(R.id.timeline)?.removeAllViews()
        rootView.findViewById<LinearLayout>(R.id.verticalLegendLinearLayout)?.removeAllViews()
        rootView.findViewById<LinearLayout>(R.id.legend)?.removeAllViews()

        rootView.findViewById<LinearLayout>(R.id.timeline).addView(getVerticalSeparator())
        rootView.findViewById<LinearLayout>(R.id.legend).addView(getLegends())
        rootView.findViewById<LinearLayout>(R.id.verticalLegendLinearLayout).addView(getVerticalSeparator())

        // For each day, one row is added to the timeline and one label to the left column, each
        // followed by a separator so both columns keep the same vertical rhythm.
        days.forEach { item ->
            val row = getRow()

            rootView.findViewById<LinearLayout>(R.id.timeline).addView(row)
            getCustomViews(item.second, item.first).forEach {
                row.addView(it)
            }

            rootView.findViewById<LinearLayout>(R.id.timeline).addView(getVerticalSeparator())

            val verticalTextView = getVerticalLegend(item.first)

            rootView.findViewById<LinearLayout>(R.id.verticalLegendLinearLayout).addView(verticalTextView)
            rootView.findViewById<LinearLayout>(R.id.verticalLegendLinearLayout).addView(getVerticalSeparator())

            // Row height depends on how many items stack, so the label copies the measured height
            // after layout to stay aligned with its row.
            row.viewTreeObserver.addOnGlobalLayoutListener {
                verticalTextView.height = row.measuredHeight
                verticalTextView.setTextColor(appContext.getETColor(R.color.white))
            }
        }
    }

    fun setBottomSheetBehavior() {
        val bottomSheetBehaviour = BottomSheetBehavior.from(rootView.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout))
        bottomSheetBehaviour.state = BottomSheetBehavior.STATE_HIDDEN
        bottomSheetBehaviour.addBottomSheetCallback(TimelineBottomSheetCallback(bottomSheetBehaviour, this))
    }

    fun setScrollviewsListeners() {
        // The two scroll views mirror each other; scrollTo does not report a scroll when the
        // position is unchanged, so the mirroring stops after one hop.
        rootView.findViewById<ScrollView>(R.id.verticalTimelaneScrollView).setOnScrollChangeListener { _: View?, scrollX: Int, scrollY: Int, _: Int, _: Int ->
            rootView.findViewById<ScrollView>(R.id.verticalLegendScrollview).scrollTo(scrollX, scrollY)
        }

        rootView.findViewById<ScrollView>(R.id.verticalLegendScrollview).setOnScrollChangeListener { _: View?, scrollX: Int, scrollY: Int, _: Int, _: Int ->
            rootView.findViewById<ScrollView>(R.id.verticalTimelaneScrollView).scrollTo(scrollX, scrollY)
        }
    }

    /**
     * Example: items starting earliest at 500 and ending latest at 1150 give minTimeMin 470,
     * minTimeInt 7, maxTimeMin 1180, maxTimeInt 19. With no items both bounds keep their previous
     * values.
     */
    fun setMinMaxTime() {
        val flatData = arrayListOf<TimeLineItem>()

        days.forEach {
            flatData.addAll(it.second)
        }

        val min = flatData.minByOrNull { it.startTimeMin() }
        val max = flatData.maxByOrNull { it.startTimeMin() + it.durationMin() }

        min?.let {
            minTimeMin = min.startTimeMin() - offsetMin
            minTimeInt = minTimeMin / 60
        }
        max?.let {
            maxTimeMin = max.startTimeMin() + max.durationMin() + offsetMin
            maxTimeInt = maxTimeMin / 60
        }
    }

    /**
     * Adds one label per whole hour in the range, inclusive of both ends; also redraws the hour
     * lines as a side effect.
     */
    fun getLegends(): FrameLayout {
        val layout = getRow()

        for (i in minTimeInt..maxTimeInt) {
            val text = getTimeView(i)

            layout.addView(text)
        }

        fillBackground()

        return layout
    }

    /**
     * Creates the marker view once and reuses it, then positions it by the current minute of the
     * day.
     */
    fun drawActualTime() {

        if (actualTimeView == null) {
            actualTimeView = View(rootView.context)
            ViewCompat.setElevation(actualTimeView!!, 5F)
            actualTimeView?.setBackgroundColor(appContext.getETColor(R.color.timelineActualTimeColor))
        }

        // fillBackground removes all children of this layout, so the marker must be re-added after
        // a redraw; when it is still attached, addView throws because the view already has a
        // parent, and that is ignored.
        try {
            rootView.findViewById<FrameLayout>(R.id.backgroundFrameLayout).addView(actualTimeView)
        } catch (e: Exception) {
        }

        val layoutParams = FrameLayout.LayoutParams(getDp(2), FrameLayout.LayoutParams.MATCH_PARENT)
        val calendar = Calendar.getInstance()

        // Example: 14:30 gives 870 minutes, which minToDp turns into the start margin.
        val actualTime = 60 * calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE)

        layoutParams.setMarginStart(minToDp(actualTime))

        actualTimeView?.layoutParams = layoutParams

        // Removing pending callbacks first keeps exactly one minute timer queued, however often
        // this is called.
        actualTimeHandler.removeCallbacksAndMessages(null)
        actualTimeHandler.postDelayed({ drawActualTime() }, 60000)
    }

    fun fillBackground() {
        rootView.findViewById<FrameLayout>(R.id.backgroundFrameLayout).removeAllViews()

        // One thin line per whole hour; removing all views first also removes the marker, which
        // drawActualTime puts back.
        for (i in minTimeInt..maxTimeInt) {

            val view = View(rootView.context)
            val layoutParams = FrameLayout.LayoutParams(getDp(1), FrameLayout.LayoutParams.MATCH_PARENT)

            layoutParams.setMarginStart(minToDp(i * 60))
            view.layoutParams = layoutParams
            view.setBackgroundColor(appContext.getETColor(R.color.timelineSeparatorColor))

            rootView.findViewById<FrameLayout>(R.id.backgroundFrameLayout).addView(view)
        }
    }

    /**
     * Truncates toward zero, so at zoom 0.5 a value of 93 becomes 46.
     */
    fun doPercent(value: Int) = (value * percet).toInt()

    open fun getTimeView(i: Int): TextView {
        val text = TextView(rootView.context)
        // The label is wider than the hour's line and is shifted left by offsetDp so it sits
        // around the hour's position rather than starting at it.
        val layoutParams = FrameLayout.LayoutParams(scaleDpToMin * getDp(60), FrameLayout.LayoutParams.WRAP_CONTENT)

        layoutParams.setMargins(minToDp(i * 60) - offsetDp, 0, 0, 0)
        text.setText("${i}:00")
        text.textAlignment = View.TEXT_ALIGNMENT_CENTER
        text.layoutParams = layoutParams

        return text
    }

    fun getVerticalSeparator(): View {
        val separator = View(rootView.context)

        separator.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getDp(1))
        separator.setBackgroundColor(appContext.getETColor(R.color.timelineSeparatorColor))

        return separator
    }

    fun getVerticalLegend(text: String): TextView {
        val verticalTextView = TextView(rootView.context)

        // Keeps the first two characters uppercased, so "Monday" becomes "MO"; a one-character or
        // empty name is used as is.
        verticalTextView.text = (if (text.length > 1) text.subSequence(0, 2) else text).toString().toUpperCase()
        verticalTextView.setTextColor(appContext.getETColor(R.color.colorAccent))
        verticalTextView.layoutParams = LinearLayout.LayoutParams(getDp(26), LinearLayout.LayoutParams.WRAP_CONTENT)
        verticalTextView.setPadding(getDp(2), 0, getDp(2), 0)
        verticalTextView.gravity = Gravity.CENTER
        verticalTextView.setBackgroundColor(appContext.getETColor(R.attr.colorAccent, 0.9f))

        return verticalTextView
    }

    fun getRow(): FrameLayout {
        val calendarLayout = FrameLayout(rootView.findViewById<LinearLayout>(R.id.timeline).context)

        calendarLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        calendarLayout.setPadding(0, getDp(1), 0, getDp(1))
        // Keeps an empty day visible as a thin row.
        calendarLayout.minimumHeight = minRowHeight

        return calendarLayout
    }

    /**
     * Lays out one day's items; overlapping items are stacked vertically in slots, and each view's
     * tag records its slot so later items can see which slots are taken.
     */
    fun getCustomViews(list: ArrayList<TimeLineItem>, rowName: String): java.util.ArrayList<View> {
        val viewList = arrayListOf<View>()

        list.forEach { item ->

            val itemLenDp = getDp(item.durationMin() * scaleDpToMin)
            val timeToDp = minToDp(item.startTimeMin())

            // one slot per possible stacking level; true = occupied by an overlapping view
            val indexes = arrayListOf<Boolean>()
            repeat(101) { indexes.add(false) }

            println("${"XXXXX"} addItem: ${item.title()}")

            viewList.forEach {
                println("${"XXXXX"} it.marginLeft ${(it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                        ?: 0} <=  startTimeDp $timeToDp && startTimeDp  $timeToDp <= ${((it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                        ?: 0) + it.layoutParams.width}")

                // An earlier view whose span is treated as covering this item's start marks its
                // slot as occupied.
                if ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                                ?: 0 <= timeToDp && timeToDp <= ((it.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin
                                ?: 0) + it.layoutParams.width) {
                    indexes[it.tag as Int] = true
                }
            }

            // The first free slot wins, so an item overlapping nothing lands in slot 0 at the row
            // top, and one overlapping a slot-0 item goes to slot 1, one cell height lower.
            val index = indexes.indexOf(false)

            // Left uses minToDp, which already applies the zoom, while width and heights are
            // scaled here by doPercent.
            val customView = getCustomView(item, minToDp(item.startTimeMin()), doPercent(cellHeightDp) * index, doPercent(itemLenDp), doPercent(cellHeightDp), rowName)

            customView.tag = index
            customView.setOnClickListener { onViewClicked(it, item) }
            viewList.add(customView)
        }

        return viewList
    }

    open fun onViewClicked(view: View, item: TimeLineItem) {

        // The previous pair is unselected only when both a view and an item were remembered.
        lets(lastViewSelected, lastItemSelected) { lastView: View, lastItem: TimeLineItem ->
            unselectView(lastView, lastItem)
        }

        selectView(view, item)
        lastViewSelected = view
        lastItemSelected = item

        showBottomInfoWindow()
        // The delay lets the bottom sheet open before checking whether the clicked view is still
        // visible; if it is hidden, the timeline scrolls down by a fixed distance.
        Handler().postDelayed({
            val rect = Rect()
            rootView.findViewById<ScrollView>(R.id.verticalTimelaneScrollView)?.getHitRect(rect)

            if (!view.getLocalVisibleRect(rect)) {
                rootView.findViewById<ScrollView>(R.id.verticalTimelaneScrollView)?.smoothScrollBy(0, getDp(300))
            }
        }, 200)
    }

    fun showBottomInfoWindow() {
        val bottomSheetLayoutParams = rootView.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams
        // The sheet is made as tall as the surrounding coordinator layout before its state
        // changes.
        bottomSheetLayoutParams.height = rootView.findViewById<CoordinatorLayout>(R.id.frameLayout).height
        rootView.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams = bottomSheetLayoutParams

        val bottomSheetBehaviour = BottomSheetBehavior.from(rootView.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout))

        // Only a hidden sheet is collapsed; a sheet already collapsed or expanded keeps its state
        // while its content is refreshed.
        if (bottomSheetBehaviour.state == BottomSheetBehavior.STATE_HIDDEN)
            bottomSheetBehaviour.state = BottomSheetBehavior.STATE_COLLAPSED

        lastItemSelected?.let { showDetail(it, R.id.infoWindowFrameLayout) }
    }

    fun hideBottomInfoWindow() {
        rootView.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)?.let {
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    open fun getCustomView(item: TimeLineItem, left: Int, top: Int, width: Int, height: Int, rowName: String? = null): View {
        val customView = View(rootView.context)
        val itemLayoutParams = FrameLayout.LayoutParams(width, height)

        itemLayoutParams.setMargins(left, top, 0, 0)
        customView.layoutParams = itemLayoutParams

        return customView
    }

    /**
     * Converts a minute of the day into a horizontal offset from the range start. Example: with
     * minTimeMin 470, scaleDpToMin 2 and zoom 1, minute 540 gives (540 - 470) * 2 = 140 before
     * getDp; minutes before minTimeMin give a negative offset.
     */
    fun minToDp(minutes: Int) = getDp(doPercent((minutes - minTimeMin) * scaleDpToMin))

    abstract fun unselectView(view: View, item: TimeLineItem)
    abstract fun selectView(view: View, item: TimeLineItem)
    abstract fun showDetail(item: TimeLineItem, resLayout: Int)
}
