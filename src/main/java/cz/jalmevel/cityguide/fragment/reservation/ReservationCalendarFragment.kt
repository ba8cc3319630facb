/*
 * Shows a month calendar for one reservation venue, with day colours from availability fetched per
 * month and cached under "yyyy-MM" keys. Rendering asks buildDayStates for the shown month; a
 * month not yet cached triggers loadMonth, which renders again once its data arrives. Picking days
 * stores a selection and re-renders to add a Next button. That button opens
 * ReservationTimeSlotsFragment with the selection as "yyyy-MM-dd" bounds. Swipe-to-refresh clears
 * the cache so months are fetched again.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationCalendarDayAvailability
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationCalendarWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.util.Calendar
import java.util.Locale

/**
 * Calendar of a reservation venue: the days of the shown month coloured by their availability (loaded month by
 * month); picking a day (or a range of days) opens the time slots of those days
 */
class ReservationCalendarFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"

        fun newInstance(reservationVenueId: String, organizationId: String? = null) =
            ReservationCalendarFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_VENUE_ID, reservationVenueId)
                    putString(ARG_ORGANIZATION_ID, organizationId)
                }
            }

        /**
         * Month is zero-based as in Calendar, so it is shifted by one: year 2024, month 0 gives
         * "2024-01".
         */
        private fun monthKey(year: Int, month: Int) = String.format(Locale.US, "%04d-%02d", year, month + 1)
    }

    private val venueId: String? get() = arguments?.getString(ARG_VENUE_ID)
    private val organizationId: String? get() = arguments?.getString(ARG_ORGANIZATION_ID)

    /** loaded availability per month ("yyyy-MM"), by day of the month */
    private val availability = mutableMapOf<String, Map<Int, ReservationCalendarDayAvailability>>()
    /**
     * Keys of months whose request is in flight, so repeated redraws do not fire duplicate
     * requests for the same month.
     */
    private val loadingMonths = mutableSetOf<String>()
    private var selection: ReservationCalendarWidget.Selection? = null

    private val calendarWidget: ReservationCalendarWidget by lazy {
        ReservationCalendarWidget().apply {
            dayStatesProvider = BuildDayStatesReference(this@ReservationCalendarFragment)
            // Every selection change is stored and triggers a full render, which adds or removes
            // the Next button.
            onSelectionChanged = { selection ->
                this@ReservationCalendarFragment.selection = selection
                render()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.select_date)
        w.swipeToRefresh {
            // Dropping all cached months makes the following showData find the shown month missing
            // and request it again.
            availability.clear()
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle, showBack = true)
            handleBottomNavigation(false)
        }
    }

    override fun showData() {
        super.showData()
        // Without a venue id nothing can be requested, so only a centred message is shown.
        if (venueId.isNullOrBlank()) {
            val model = MyDynamicWidgetListModel()
            model.add(W.baseTextWidget("Chybí ID rezervačního místa.").apply {
                paddingTopPx = getDp(24)
                gravity = Gravity.CENTER
            })
            w.adapter?.updateData(model)
            return
        }
        // render already requests an uncached shown month through buildDayStates, so the explicit
        // loadMonth then returns early on the key it finds in loadingMonths or availability.
        render()
        loadMonth(calendarWidget.year, calendarWidget.month)
    }

    private fun render() {
        calendarWidget.dayStates = buildDayStates(calendarWidget.year, calendarWidget.month)
        val model = MyDynamicWidgetListModel()
        model.add(calendarWidget)
        selection?.let { picked ->
            model.add(W.roundedButton(appContext.getString(R.string.next)) { openTimeSlots(picked) }.apply {
                paddingTopPx = getDp(16)
                paddingLeftPx = getDp(16)
                paddingRightPx = getDp(16)
            })
        }
        w.adapter?.updateData(model)
        w.adapter?.notifyDataSetChanged()
    }

    private fun loadMonth(year: Int, month: Int) {
        val id = venueId ?: return
        val key = monthKey(year, month)
        // Returns when the month is cached or already loading. add both tests and marks the key,
        // so a second call for a pending month does nothing.
        if (availability.containsKey(key) || !loadingMonths.add(key)) return

        ReservationRepository.reservationAvailabilityCalendar(id, month + 1, year, organizationId)
            .observeOnceWhenFinished(this) { resource ->
                w.swipeLayout?.isRefreshing = resource.status == Status.LOADING
                // LOADING only drives the refresh spinner; the key stays in loadingMonths until a
                // finished result arrives.
                if (resource.status == Status.LOADING) return@observeOnceWhenFinished
                loadingMonths.remove(key)
                // On error the key is released but nothing is cached, so the next buildDayStates
                // for that month requests it again.
                if (resource.status == Status.ERROR) return@observeOnceWhenFinished
                // Days are keyed by day of month; entries whose date is outside the requested year
                // and month, or does not parse, are dropped.
                availability[key] = resource.data?.body?.availabilityCalendar.orEmpty()
                    .mapNotNull { (date, day) -> dayOfMonth(date, year, month)?.let { it to day } }
                    .toMap()
                // The response may arrive after the view is gone; rendering is skipped then, but
                // the month stays cached.
                if (view != null) render()
            }
    }

    // "yyyy-MM-dd" keys of the given month to their day of the month
    private fun dayOfMonth(date: String, year: Int, month: Int): Int? {
        // Only the first ten characters are split, so "2024-05-07T10:00" still yields day 7 for
        // year 2024, month 4.
        val parts = date.take(10).split("-")
        if (parts.size != 3) return null
        if (parts[0].toIntOrNull() != year || parts[1].toIntOrNull() != month + 1) return null
        return parts[2].toIntOrNull()
    }

    /**
     * States of the days of a month for the calendar widget; a month not loaded yet is requested and has no states
     */
    fun buildDayStates(year: Int, month: Int): Map<Int, ReservationCalendarWidget.DayState> {
        val days = availability[monthKey(year, month)]
        if (days == null) {
            loadMonth(year, month)
            return emptyMap()
        }

        val today = Calendar.getInstance()
        val states = mutableMapOf<Int, ReservationCalendarWidget.DayState>()
        days.forEach { (day, info) ->
            val date = Calendar.getInstance().apply { set(year, month, day, 23, 59, 59) }
            states[day] = when {
                date.before(today) -> ReservationCalendarWidget.DayState.DISABLED
                // Reason texts are matched by case-insensitive substring. An available day with
                // "Partial" gives PARTIALLY_OCCUPIED; for unavailable days "Closed" gives CLOSED,
                // "Fully occupied" gives FULLY_OCCUPIED, and anything else gives DISABLED.
                info.available == true ->
                    if (info.reason?.contains("partial", ignoreCase = true) == true) ReservationCalendarWidget.DayState.PARTIALLY_OCCUPIED
                    else ReservationCalendarWidget.DayState.FREE
                info.reason?.contains("closed", ignoreCase = true) == true -> ReservationCalendarWidget.DayState.CLOSED
                info.reason?.contains("full", ignoreCase = true) == true ||
                    info.reason?.contains("occupied", ignoreCase = true) == true -> ReservationCalendarWidget.DayState.FULLY_OCCUPIED
                else -> ReservationCalendarWidget.DayState.DISABLED
            }
        }
        return states
    }

    private fun openTimeSlots(selection: ReservationCalendarWidget.Selection) {
        val id = venueId ?: return
        // Both bounds are sent as "yyyy-MM-dd", with the selection's zero-based months made
        // one-based.
        navigator?.navigate(
            ReservationTimeSlotsFragment.newInstance(
                venueId = id,
                organizationId = organizationId,
                dateFrom = String.format(Locale.US, "%04d-%02d-%02d", selection.fromYear, selection.fromMonth + 1, selection.fromDay),
                dateTo = String.format(Locale.US, "%04d-%02d-%02d", selection.toYear, selection.toMonth + 1, selection.toDay)
            )
        )
    }
}
