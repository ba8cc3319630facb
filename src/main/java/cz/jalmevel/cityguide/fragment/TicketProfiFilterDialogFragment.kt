/*
 * Shows a filter dialog for tickets, with a date range, statuses, categories and an own-tickets
 * switch, and writes every toggle straight to TicketPrefs. loadData takes one snapshot of the
 * parent's view model streams and passes it to showData. showData builds a widget list whose
 * string ids let section headers and their rows find each other. It then diffs that list into the
 * adapter. renderFromToWidgets adds two date pickers whose bounds follow the view model's from/to
 * values. The window is pinned top-right, and a left-to-right fling across the list dismisses it.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.CompoundButton

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.MPFilterRowWidget
import cz.jalmevel.cityguide.widget.MpFilterHeaderWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketStatus
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TicketProfiFilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    /**
     * Only observes touches forwarded by the item-touch listener in onCreateDialog; being an inner
     * class, its listener can reach this fragment's dialog.
     */
    val detector = GestureDetectorCompat(appContext, RecyclerViewOnGestureListener())

    /**
     * Background for every section header; read when showData builds rows, so a change must come
     * before loadData runs.
     */
    var sectionColor: Int = appContext.getThemeColor(R.attr.primaryEtColor)
    var sectionGuid: Long? = null

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter =
            MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext())

    /**
     * Called first in onCreateDialog; empty here.
     */
    override fun initAdditional() {

    }

    @Suppress("UNCHECKED_CAST")
    override fun loadData() {
        super.loadData()
        (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.let {
            it.status.zip(it.categories, it.myTicketsOnly, it.filterFromTo).observeOnce { p ->
                showData(p.first as MutableMap<Int, Boolean>, p.second, p.third)
            }
        }
        (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.let {
            it.status.zip(it.categories, it.myTicketsOnly, it.filterFromTo).observeOnce { p ->
                showData(p.first as MutableMap<Int, Boolean>, p.second, p.third)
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

        // Inflated without a root because the AlertDialog supplies the parent when the view is
        // set.
        val contentView = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
        recyclerView = contentView.findViewById(R.id.recyclerView) as RecyclerView
        layoutManager = LinearLayoutManager(activity)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        // The adapter is created before loadData so that showData's diff update has a target.
        if (adapter == null) {
            adapter = createAdapter()
        }
        loadData()
        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }

        val dialog = AlertDialog.Builder(requireActivity(), R.style.FilterDialogTheme)
                .setView(contentView)
                .create()

        // Feeds list touches to the swipe detector without consuming them
        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
            }

            // Returning false lets taps and scrolls reach the rows; the detector only watches the
            // stream for flings.
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
            }

        })

        // Anchors the dialog to the top-right corner with no margins and applies the filter slide
        // animation.
        dialog.window?.attributes?.apply {
            gravity = Gravity.TOP or Gravity.RIGHT
            horizontalMargin = 0f
            verticalMargin = 0f
            windowAnimations = R.style.FilterDialogAnimation
        }

        return dialog
    }

    /**
     * Row order is date header, date buttons, status header, status rows, category header,
     * category rows, own-tickets header. Status rows use the status key as text id and category
     * rows use the category id. Headers and rows locate each other through these ids, and the
     * adapter diff matches on them. Ids therefore must not repeat across sections or collide with
     * the fixed header ids.
     */
    fun showData(status: MutableMap<Int, Boolean>?, categories: List<TicketCategory>?, myTickets: String?) {
        val data = MyDynamicWidgetListModel()
        val ticketsViewModel = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel
                ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel

        data.add(MpFilterHeaderWidget("dateHeader").apply {
            headerText = "Datum"
            backgroundColor = sectionColor
            // A null filterFromTo counts as unchecked.
            checked = ticketsViewModel?.filterFromTo?.value == true
            onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                TicketPrefs.setDateFilter(checked)
            }
        })

        data.addAll(renderFromToWidgets())


        // The header is added only for a non-empty map; it starts checked only when every value is
        // true, e.g. {1:true, 2:false} gives an unchecked header.
        status?.takeIf { it.isNotEmpty() }?.let {
            val allChecked = it.values.all { v -> v }
            data.add(MpFilterHeaderWidget("stateHeader").apply {
                headerText = "Stav"
                backgroundColor = sectionColor
                checked = allChecked
                // Toggling the header switches each matching row and sends all keys to TicketPrefs
                // in a single add or remove call.
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                    it.forEach { (k, _) ->
                        (adapter?.model?.find { w -> w.idString == k.toString() } as? MPFilterRowWidget)
                                ?.switchFromParent(checked)
                    }
                    if (checked) {
                        TicketPrefs.addCheckedFilter("STATUS", it.keys.map { k -> k.toString() })
                    } else {
                        TicketPrefs.removeCheckedFilter("STATUS", it.keys.map { k -> k.toString() })
                    }
                }
            })
        }

        status?.forEach { (k, v) ->
            data.add(MPFilterRowWidget(k.toString()).apply {
                // A status id unknown to TicketStatus gives a row with empty text.
                text = TicketStatus.getStateBytId(k)?.getText() ?: ""
                checked = v
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                    val header = adapter?.model?.find { it.idString == "stateHeader" } as? MpFilterHeaderWidget
                    // Written into the shared map first so that the all-values check on the next
                    // line sees the new state and re-ticks the header.
                    status[k] = checked
                    header?.chengeCheckWithoutChange(status.values.all { v -> v })
                    if (checked) {
                        TicketPrefs.addCheckedFilter("STATUS", listOf(k.toString()))
                    } else {
                        TicketPrefs.removeCheckedFilter("STATUS", listOf(k.toString()))
                    }
                }
            })
        }

        // Same scheme as statuses, keyed by category id and using each category's own checked
        // flag.
        categories?.takeIf { it.isNotEmpty() }?.let {
            val allChecked = it.all { v -> v.checked }
            data.add(MpFilterHeaderWidget("catHeader").apply {
                headerText = "Kategorie"
                backgroundColor = sectionColor
                checked = allChecked
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                    it.forEach { f ->
                        (adapter?.model?.find { w -> w.idString == f.id } as? MPFilterRowWidget)
                                ?.switchFromParent(checked)
                    }
                    if (checked) {
                        TicketPrefs.addCheckedFilter("CATEGORY", it.map { c -> c.id })
                    } else {
                        TicketPrefs.removeCheckedFilter("CATEGORY", it.map { c -> c.id })
                    }
                }
            })
        }

        categories?.forEach { cat ->
            data.add(MPFilterRowWidget(cat.id).apply {
                text = cat.name ?: ""
                checked = cat.checked
                onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                    val header = adapter?.model?.find { it.idString == "catHeader" } as? MpFilterHeaderWidget
                    // Only the first category with this id is updated.
                    categories.find { it.id == cat.id }?.checked = checked
                    header?.chengeCheckWithoutChange(categories.all { c -> c.checked })
                    if (checked) {
                        TicketPrefs.addCheckedFilter("CATEGORY", listOf(cat.id))
                    } else {
                        TicketPrefs.removeCheckedFilter("CATEGORY", listOf(cat.id))
                    }
                }
            })
        }

        data.add(MpFilterHeaderWidget("myTickets").apply {
            headerText = "Mé závady"
            backgroundColor = sectionColor
            // Any non-blank stored value counts as the own-tickets filter being on.
            checked = !myTickets.isNullOrBlank()
            onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, checked ->
                val guid = if (checked) TicketProfiPrefs.getResponse()?.data?.id else null
                TicketPrefs.setOnlyMyTickets(guid)
            }
        })

        // Rows whose string id is unchanged are matched rather than recreated.
        adapter?.updateDataUsingDiffByIdStr(data)
    }

    private fun renderFromToWidgets(): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {

        // Each value is taken from whichever parent type is present.
        val filterFrom = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.filterFrom
                ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.filterFrom
        val filterTo = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.filterTo
                ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.filterTo
        val filterFromTo = (parentFragment as? TicketProfiListFragment)?.ticketsViewModel?.filterFromTo
                ?: (parentFragment as? TicketProfiMapFragment)?.ticketsViewModel?.filterFromTo

        // Today is only the picker's initial date; it is not set as a lower bound.
        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        // Two years from now is the From picker's upper bound while no To date is set.
        maxDate.add(Calendar.YEAR, 2)

        // Picking a From date also turns the date filter on and ticks the date header.
        val datePickerFrom = getDatePicker(minDate) {
            TicketPrefs.setCalendarFrom(it)
            TicketPrefs.setDateFilter(true)

            val dateH = adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget
            dateH?.chengeCheckWithoutChange(true)
        }
        // Expects a list or map parent, since filterTo is dereferenced with !!.
        datePickerFrom.setMaxDate(filterTo!!.value ?: maxDate)


        val datePickerTo = getDatePicker(minDate) {
            // Moves the chosen day to its last millisecond so the whole To day is included, e.g.
            // the 5th becomes 23:59:59.999 on the 5th.
            it.set(Calendar.HOUR_OF_DAY, 23)
            it.set(Calendar.MINUTE, 59)
            it.set(Calendar.SECOND, 59)
            it.set(Calendar.MILLISECOND, 999)
            TicketPrefs.setCalendarTo(it)
            TicketPrefs.setDateFilter(true)

            val dateH = adapter?.model?.getByStringId("dateHeader") as? MpFilterHeaderWidget
            dateH?.chengeCheckWithoutChange(true)
        }

        // Stops the To picker from going before an already chosen From date.
        filterFrom?.value?.let { datePickerTo.setMinDate(it) }

        val buttonFrom = getDateFilterWidget(this, "od:", datePickerFrom, "DatepickerdialogFrom",
                TicketProfiFilterDialogFragmentClearDateFrom(filterFromTo, filterTo, this))

        val buttonTo = getDateFilterWidget(this, "do:", datePickerTo, "DatepickerdialogTo",
                TicketProfiFilterDialogFragmentClearDateTo(filterFromTo, filterFrom, this))

        // Observed with this fragment as lifecycle owner, so each button's label, selected state
        // and the other picker's bound track the view model for as long as the dialog lives.
        filterFrom?.observe(this, Observer {
            if (it != null) {
                buttonFrom.text = getFormattedDate(it)
                buttonFrom.selected = true
                datePickerTo.setMinDate(it)
            } else {
                buttonFrom.text = appContext.getString(R.string.select_date)
                buttonFrom.selected = false
            }
            buttonFrom.update()
        })

        // Clearing To restores the From picker's two-year upper bound.
        filterTo.observe(this, Observer {
            if (it != null) {
                buttonTo.text = getFormattedDate(it)
                buttonTo.selected = true
                datePickerFrom.setMaxDate(it)
            } else {
                buttonTo.text = appContext.getString(R.string.select_date)
                buttonTo.selected = false
                datePickerFrom.setMaxDate(maxDate)
            }

            buttonTo.update()
        })

        // From button, divider, To button, divider, in that order.
        return listOf(buttonFrom, W.fiterDividerWidget(),
                buttonTo, W.fiterDividerWidget())
    }


    /**
     * The callback receives the picked day at hour 0 and minute 0. Calendar.set with five
     * arguments leaves seconds and milliseconds at their values from the current time.
     */
    private fun getDatePicker(calendar: Calendar, callBack: (Calendar) -> Unit): DatePickerDialog {
        val dpd = DatePickerDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
            val c = Calendar.getInstance()
            c.set(year, monthOfYear, dayOfMonth, 0, 0)
            callBack.invoke(c)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))

        dpd.setAccentColor(appContext.getThemeColor(R.attr.primaryEtColor))
        return dpd
    }

    /**
     * The picker is shown in the parent fragment manager under the given tag; the cancel button
     * only runs the supplied clear action.
     */
    private fun getDateFilterWidget(fragment: TicketProfiFilterDialogFragment,
                                    buttonTxt: String, datePickerDialog: DatePickerDialog,
                                    tag: String, buttonCancelClick: () -> Unit): DateFilterWidget =
            DateFilterWidget().apply {
                from = buttonTxt
                onClick = View.OnClickListener {
                    datePickerDialog.show(fragment.parentFragmentManager, tag)
                }
                onCancelClick = View.OnClickListener {
                    buttonCancelClick()
                }
                activatedBg = appContext.getETColor(R.color.white)
                activatedTextColor = appContext.getETColor(R.color.black)
                deactivatedBg = R.color.white
                deactivatedTextColor = R.color.black
            }


    /**
     * Formats with Czech locale: day without leading zero, full month name, four-digit year, each
     * followed by a dot.
     */
    private fun getFormattedDate(calendar: Calendar): String {
        val format = SimpleDateFormat("d. MMMM. yyyy", Locale("cs", "CZ"))
        val date = Date()
        date.time = calendar.timeInMillis
        return format.format(date)
    }

    /**
     * Horizontal directions are tested before vertical ones, so a diagonal fling is classed by its
     * horizontal movement when that passes. Only left to right dismisses. For example, a fling
     * from x=300 to x=450 at 500 px/s moves 150, which is over 120, so the dialog closes. A fling
     * without a start event does nothing.
     */
    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 != null) {
                if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Right to left
                } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // Left to right
                    dialog?.dismiss()
                } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // Bottom to top
                } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                    // Top to bottom
                }
            }
            // Returns the base class result rather than true.
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }

    companion object {
        /**
         * Minimum travel in pixels and minimum speed in pixels per second along the fling's axis.
         */
        private const val SWIPE_MIN_DISTANCE = 120
        private const val SWIPE_THRESHOLD_VELOCITY = 200

        /**
         * Starts with an empty arguments bundle.
         */
        fun newInstance() = TicketProfiFilterDialogFragment().apply {
            arguments = Bundle()
        }
    }
}
