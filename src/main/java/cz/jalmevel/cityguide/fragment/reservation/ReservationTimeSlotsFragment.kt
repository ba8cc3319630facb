/*
 * Loads the day view for a venue and date range and lists each day's pickable time cells. Tapping
 * a cell toggles it in the selected list, re-renders at once, and reloads the day view with all
 * picks so validation, price and reservation id follow the current picks. The loading flag blocks
 * toggles while a request is pending. With valid picks, a Next button merges adjacent cells into
 * time ranges and opens ReservationSummaryFragment with the picks, hold data and summary texts.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationDayView
import cz.jalmevel.cityguide.model.ReservationDayViewBody
import cz.jalmevel.cityguide.model.ReservationDayViewReq
import cz.jalmevel.cityguide.model.ReservationPickableCell
import cz.jalmevel.cityguide.model.ReservationPricePreviewSlotPick
import cz.jalmevel.cityguide.model.ReservationUnavailableReason
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationTimeSlotWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Time slots of a reservation venue for the picked days: the pickable cells of each day; the picked cells are sent
 * to the day view (which validates them and prices them) and, when valid, lead on to the reservation summary
 */
class ReservationTimeSlotsFragment : BaseDynamicWidgetFragmentV2(false) {

    /** a continuous time range ("HH:mm" texts) */
    data class TimeRange(val start: String, val end: String)

    /** a picked cell with the day it belongs to */
    data class SelectedCell(val cell: ReservationPickableCell, val dayView: ReservationDayView)

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val ARG_DATE_FROM = "ARG_DATE_FROM"
        private const val ARG_DATE_TO = "ARG_DATE_TO"

        fun newInstance(venueId: String, organizationId: String?, dateFrom: String, dateTo: String) =
            ReservationTimeSlotsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_VENUE_ID, venueId)
                    putString(ARG_ORGANIZATION_ID, organizationId)
                    putString(ARG_DATE_FROM, dateFrom)
                    putString(ARG_DATE_TO, dateTo)
                }
            }
    }

    private val venueId: String? get() = arguments?.getString(ARG_VENUE_ID)
    private val organizationId: String? get() = arguments?.getString(ARG_ORGANIZATION_ID)

    /**
     * Last successful day view. It is kept on failed reloads so the screen still shows the
     * previous state, and its reservationId is sent with the next request.
     */
    private var body: ReservationDayViewBody? = null
    /**
     * Picks are identified by date plus startAt, not by object identity.
     */
    private val selected = mutableListOf<SelectedCell>()
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
        w.swipeToRefresh { load() }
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
        // Returning to the fragment reuses the loaded body instead of fetching again.
        if (body == null) load() else render()
    }

    /**
     * The picks sent to the server, rebuilt from selected on each call so they match the current
     * selection.
     */
    private fun slotPicks(): List<ReservationPricePreviewSlotPick> =
        selected.map { ReservationPricePreviewSlotPick(it.cell.guid, it.cell.date, it.cell.startAt, it.cell.endAt) }

    private fun load() {
        val id = venueId
        val from = arguments?.getString(ARG_DATE_FROM)
        val to = arguments?.getString(ARG_DATE_TO)
        // Without a venue and both date bounds no request can be made.
        if (id.isNullOrBlank() || from == null || to == null) {
            renderMessage("Chybí údaje rezervace.")
            return
        }
        loading = true
        ReservationRepository.reservationDayView(
            id, from, to,
            ReservationDayViewReq(
                slotPicks = slotPicks().takeIf { it.isNotEmpty() },
                organization = organizationId,
                reservationId = body?.reservationId
            )
        ).observeOnceWhenFinished(this) { resource ->
            w.swipeLayout?.isRefreshing = resource.status == Status.LOADING
            if (resource.status == Status.LOADING) return@observeOnceWhenFinished
            loading = false
            // A success without a body counts as a failure. A failure before any body shows an
            // error message; later failures keep rendering the last good body.
            if (resource.status == Status.SUCCESS && resource.data?.body != null) {
                body = resource.data?.body
                render()
            } else if (body == null) {
                renderMessage(appContext.getString(R.string.unknown_error_description))
            } else {
                render()
            }
        }
    }

    private fun renderMessage(text: String) {
        val model = MyDynamicWidgetListModel()
        model.add(W.baseTextWidget(text).apply {
            paddingTopPx = getDp(24)
            gravity = Gravity.CENTER
        })
        w.adapter?.updateData(model)
    }

    /**
     * Two cells match when date and startAt agree; guid and endAt are not compared.
     */
    private fun isSelected(cell: ReservationPickableCell) =
        selected.any { it.cell.date == cell.date && it.cell.startAt == cell.startAt }

    private fun toggle(cell: ReservationPickableCell, day: ReservationDayView) {
        // Toggles are ignored while a request is pending, so the picks cannot change under the
        // response being awaited.
        if (loading) return
        if (isSelected(cell)) {
            selected.removeAll { it.cell.date == cell.date && it.cell.startAt == cell.startAt }
        } else {
            selected.add(SelectedCell(cell, day))
        }
        // Rendering before the load shows the tap immediately; the reload then brings validation
        // and price for the new set.
        render()
        load()
    }

    private fun render() {
        // Days without a date sort last.
        val days = body?.dayView.orEmpty().sortedBy { it.date?.time ?: Long.MAX_VALUE }
        val dateFormat = SimpleDateFormat("EEEE d. M. yyyy", Locale("cs"))
        // Validation counts as failed only when its status is present and neither "ok" nor
        // "valid", and only while something is picked; a null status is treated as valid.
        val invalid = body?.validation?.status?.let { it != "ok" && it != "valid" } == true && selected.isNotEmpty()

        val model = MyDynamicWidgetListModel()
        days.forEach { day ->
            model.add(W.listHeaderWidget(day.date?.let { dateFormat.format(it) } ?: "", model.size() == 0))
            val cells = day.pickableCells.orEmpty().sortedBy { toSortableTimeValue(it.startAt) }
            // Unavailable or empty days get a notice, but any cells they have are still listed
            // below it.
            if (day.available == false || cells.isEmpty()) {
                model.add(W.baseTextWidget("Tento den nelze rezervovat."))
            }
            cells.forEach { cell ->
                val picked = isSelected(cell)
                // The widget key is built from date and start time, the same pair isSelected
                // compares.
                model.add(ReservationTimeSlotWidget("${cell.date}_${cell.startAt}").apply {
                    hourLabel = "${cell.startAt.orEmpty()}–${cell.endAt.orEmpty()}"
                    titleText = cell.price
                    // A picked cell stays enabled and shows no reason even if the server now marks
                    // it unpickable, so it can still be unpicked.
                    statusText = if (cell.isPickable == false && !picked) reasonText(cell.unavailableReason) else null
                    slotEnabled = cell.isPickable != false || picked
                    selected = picked
                    invalidSelected = picked && invalid
                    closed = cell.unavailableReason == ReservationUnavailableReason.CLOSED
                    onClickListener = View.OnClickListener { toggle(cell, day) }
                })
            }
        }

        // Validation errors are listed only while something is picked.
        body?.validation?.errors?.takeIf { selected.isNotEmpty() }?.forEach { error ->
            model.add(W.baseTextWidget(error).apply { paddingTopPx = getDp(8) })
        }

        // Next is offered only for a non-empty selection that passed validation.
        if (selected.isNotEmpty() && !invalid) {
            model.add(W.roundedButton(appContext.getString(R.string.next)) { openSummary() }.apply {
                paddingTopPx = getDp(16)
                paddingLeftPx = getDp(16)
                paddingRightPx = getDp(16)
                paddingBottomPx = getDp(24)
            })
        }

        w.adapter?.updateData(model)
    }

    /**
     * Reasons not named here fall back to the generic unavailable text.
     */
    private fun reasonText(reason: ReservationUnavailableReason): String = when (reason) {
        ReservationUnavailableReason.CLOSED -> "Zavřeno"
        ReservationUnavailableReason.OCCUPIED, ReservationUnavailableReason.FULLY_OCCUPIED -> "Obsazeno"
        ReservationUnavailableReason.BLACKOUT -> "Nedostupné"
        ReservationUnavailableReason.MAX_HORIZON_EXCEEDED -> "Mimo rezervační období"
        ReservationUnavailableReason.RESERVING, ReservationUnavailableReason.RESERVING_PREVIEW,
        ReservationUnavailableReason.RESERVING_PAYMENT, ReservationUnavailableReason.PENDING_PREVIEW -> "Probíhá rezervace"
        else -> "Nedostupné"
    }

    /** picked cells in time order, each following range of one day merged into one */
    private fun mergedRanges(): List<Pair<String?, TimeRange>> {
        // Picks are ordered by day, then by start minute; missing dates or times sort last.
        val sorted = selected.sortedWith(compareBy<SelectedCell> { it.dayView.date?.time ?: Long.MAX_VALUE }
            .thenBy { toSortableTimeValue(it.cell.startAt) })
        val result = mutableListOf<Pair<String?, TimeRange>>()
        sorted.forEach { s ->
            val start = s.cell.startAt ?: return@forEach
            val end = s.cell.endAt ?: return@forEach
            val last = result.lastOrNull()
            // A cell extends the previous range only on the same date and when its start equals
            // that range's end text. 09:00–10:00 and 10:00–11:00 become 09:00–11:00, while
            // 09:00–10:00 and 10:30–11:00 stay apart.
            if (last != null && last.first == s.cell.date && last.second.end == start) {
                result[result.lastIndex] = last.first to TimeRange(last.second.start, end)
            } else {
                result.add(s.cell.date to TimeRange(start, end))
            }
        }
        return result
    }

    private fun openSummary() {
        val id = venueId ?: return
        val ranges = mergedRanges()
        // Missing durations count as zero; 150 minutes gives "2 h 30 min" and 120 gives "2 h".
        val minutes = selected.sumOf { it.cell.durationMinutes ?: 0 }
        val dateFormat = SimpleDateFormat("d. M. yyyy", Locale("cs"))
        // Each distinct day appears once, in date order.
        val dates = selected.mapNotNull { it.dayView.date }.distinct().sorted().map { dateFormat.format(it) }

        navigator?.navigate(
            ReservationSummaryFragment.newInstance(
                venueId = id,
                organizationId = organizationId,
                reservationPreviewId = body?.reservationId,
                holdPhase = body?.holdPhase,
                holdExpiresAt = body?.holdExpiresAt,
                slotPicks = slotPicks(),
                summaryDateText = dates.joinToString(", "),
                summaryTimeText = ranges.joinToString(", ") { "${it.second.start}-${it.second.end}" },
                summaryDurationText = if (minutes % 60 == 0) "${minutes / 60} h" else "${minutes / 60} h ${minutes % 60} min",
                priceTierText = body?.priceInfo?.tier,
                totalPriceText = body?.price
            )
        )
    }

    /** "HH:mm" (or a date-time ending with it) as minutes of the day, for sorting */
    fun toSortableTimeValue(time: String?): Int {
        // Takes the first H:mm or HH:mm in the text, so "2024-05-07T09:30" gives 570. Null or no
        // match gives Int.MAX_VALUE, which sorts such values last.
        val hhmm = time?.let { Regex("(\\d{1,2}):(\\d{2})").find(it) } ?: return Int.MAX_VALUE
        return hhmm.groupValues[1].toInt() * 60 + hhmm.groupValues[2].toInt()
    }

    /** remaining hold time as "m:ss" */
    fun toCountdownText(remainingMillis: Long): String {
        // Minutes are not capped at 59; 125000 ms gives "2:05".
        val minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis) % 60
        return String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    /** keeps the list below the hold countdown bar (no bar: no padding) */
    fun updateRecyclerTopPadding(countdownView: View?) {
        w.recyclerView?.let { recyclerView ->
            recyclerView.clipToPadding = false
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                countdownView?.height ?: 0,
                recyclerView.paddingRight,
                recyclerView.paddingBottom
            )
        }
    }
}
