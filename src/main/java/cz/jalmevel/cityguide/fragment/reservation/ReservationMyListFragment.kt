/*
 * Shows the signed-in user's reservations as a list split into an upcoming tab and a history tab.
 * showData works in steps: it first loads the organizations when the organization picker is shown
 * and none are cached, then loads the reservations, and finally renders. Both lists are cached in
 * fields, and null means they still need loading. renderModel filters the cached list by the
 * selected tab, sorts it and builds one list widget per reservation. A floating tab bar is
 * inflated into the coordinator layout, and the list's top padding grows by the bar's height. The
 * date and time helpers try a fixed list of patterns to read the server's string fields.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationBooking
import cz.jalmevel.cityguide.model.ReservationOrganization
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationMyListItemWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ReservationMyListFragment : BaseDynamicWidgetFragmentV2(false) {

    companion object {
        private const val TITLE = "Moje rezervace"

        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        /**
         * Compared against normalized states, which are lowercase with no underscores or hyphens.
         * Any normalized state starting with the cancel prefix counts as finished, so
         * "Cancelled_By_User" (normalized to "cancelledbyuser") qualifies.
         */
        private const val STATE_COMPLETED = "completed"
        private const val STATE_CANCEL_PREFIX = "cancel"
        /**
         * 24 × 60 × 60 × 1000 = 86,400,000 ms. It is used to count days between date-only values
         * and to move a date's midnight to the last millisecond of that day.
         */
        private const val DAY_MILLIS = 24L * 60L * 60L * 1000L

        /**
         * Checked only when no end time can be derived from the reservation. A reservation with a
         * parseable end time is placed by that time instead.
         */
        private val UPCOMING_STATES = setOf(
            "pendingpreview",
            "pending",
            "pendingpayment",
            "confirmed"
        )

        /**
         * These states, like completed and cancel-prefixed ones, always go to history regardless
         * of any dates.
         */
        private val HISTORY_STATES = setOf(
            "noshow",
            "expired"
        )

        private val LOCALE_CZ = Locale("cs", "CZ")
        /**
         * Patterns are tried in order and the first one that parses wins.
         * SimpleDateFormat.parse(String) may stop before the end of the text, so "yyyy-MM-dd"
         * would also accept a full timestamp. Longer patterns must therefore stay ahead of shorter
         * ones. The time-only patterns produce a time on the epoch's first day.
         */
        private val DATE_TIME_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd",
            "HH:mm:ss",
            "HH:mm"
        )

        /**
         * The id goes into the arguments bundle so it survives fragment recreation. A null id is
         * stored as null.
         */
        fun newInstance(organizationId: String? = null): ReservationMyListFragment {
            return ReservationMyListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ORGANIZATION_ID, organizationId)
                }
            }
        }
    }

    /**
     * Starts from the argument, but every showData pass that gets past the organization step
     * replaces it: it becomes the picker's selection, or null when the picker is hidden.
     */
    internal var organizationId: String? = null
    private var showHistory = false

    /**
     * For both caches, null means "not loaded" and makes showData start a request. An empty list
     * means it was loaded and found nothing.
     */
    private var organizations: List<ReservationOrganization>? = null
    private var reservations: List<ReservationBooking>? = null
    private var floatingTabsView: View? = null
    /**
     * Captured the first time padding is changed. Each update then adds the tab height to the same
     * base instead of stacking heights.
     */
    private var recyclerOriginalPaddingTop: Int? = null

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitle = TITLE
        organizationId = arguments?.getString(ARG_ORGANIZATION_ID)

        // Clearing both caches makes the next showData pass reload the organizations (when the
        // picker is shown) and then the reservations.
        w.swipeToRefresh {
            organizations = null
            reservations = null
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle)
            handleBottomNavigation(handle = false)
        }
    }

    /**
     * The tab bar was added to the coordinator by hand, so it is detached here. The padding is
     * restored, and the saved base is cleared so a recreated view captures its own value.
     */
    override fun onDestroyView() {
        floatingTabsView?.let { floatingView ->
            (floatingView.parent as? ViewGroup)?.removeView(floatingView)
        }
        floatingTabsView = null
        updateRecyclerTopPadding(null)
        recyclerOriginalPaddingTop = null

        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The picker item is built from the organizations cached at this moment. Once they load,
        // invalidateOptionsMenu rebuilds it with the full list.
        ReservationOrganizationPicker.addToolbarItem(
            fragment = this,
            menu = menu,
            inflater = inflater,
            organizations = organizations.orEmpty()
        ) {
            organizationId = ReservationOrganizationPicker.selectedOrganizationId()
            // Only the reservations are dropped, because the organization list does not depend on
            // the selection. showData then requests reservations for the newly picked
            // organization.
            reservations = null
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    /**
     * Each return leaves a request running. Its callback calls showData again (organizations) or
     * renders directly (reservations), so stale data is never rendered while loading.
     */
    override fun showData() {
        super.showData()

        if (ReservationOrganizationPicker.shouldShow() && organizations == null) {
            renderLoading()
            loadOrganizations()
            return
        }

        organizationId = if (ReservationOrganizationPicker.shouldShow()) {
            ReservationOrganizationPicker.selectedOrganizationId()
        } else {
            null
        }

        val loadedReservations = reservations
        if (loadedReservations == null) {
            renderLoading()
            loadReservations()
            return
        }

        renderModel(loadedReservations)
        // Rendering from cache stops any refresh spinner left running by a swipe.
        w.swipeLayout?.isRefreshing = false
    }

    private fun loadOrganizations() {
        // The spinner shows only while the status is LOADING. A LOADING update without a body is
        // skipped so the loading screen stays.
        ReservationRepository.reservationMyOrganizations().observeOnceWhenFinished(viewLifecycleOwner) { response ->
            w.swipeLayout?.isRefreshing = response.status == Status.LOADING
            if (response.status == Status.LOADING && response.data?.body == null) return@observeOnceWhenFinished

            // Any result other than SUCCESS stores an empty list. organizations is then non-null,
            // and the next showData pass goes on to reservations instead of requesting
            // organizations again.
            organizations = if (response.status == Status.SUCCESS) {
                response.data?.body?.organizationsList.orEmpty()
            } else {
                emptyList()
            }

            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    private fun loadReservations() {
        // Unlike loadOrganizations, this renders directly. On failure the cache stays null, so the
        // next refresh or organization change retries. Meanwhile the error flag makes renderModel
        // show the load-failure text.
        ReservationRepository.reservations(organizationId).observeOnceWhenFinished(viewLifecycleOwner) { response ->
            w.swipeLayout?.isRefreshing = response.status == Status.LOADING
            if (response.status == Status.LOADING && response.data?.body == null) {
                renderLoading()
                return@observeOnceWhenFinished
            }

            if (response.status == Status.SUCCESS) {
                reservations = response.data?.body?.reservationsList.orEmpty()
                renderModel(reservations.orEmpty())
            } else {
                renderModel(reservations.orEmpty(), showError = true)
            }
        }
    }

    /**
     * Hides the tab bar and resets the padding to its base, so the single centered loading text is
     * not pushed below an invisible bar.
     */
    private fun renderLoading() {
        floatingTabsView?.visibility = View.GONE
        updateRecyclerTopPadding(null)

        w.adapter?.updateData(
            MyDynamicWidgetListModel().apply {
                add(
                    W.baseTextWidget("Načítání rezervací...").apply {
                        paddingTopPx = getDp(64)
                        gravity = Gravity.CENTER
                    }
                )
            }
        )
    }

    /**
     * Items are sorted by start time ascending, and items without a parseable time go last via
     * Long.MAX_VALUE. History reverses the order. For times 10, 20 and none, upcoming gives [10,
     * 20, none] and history gives [none, 20, 10].
     */
    private fun renderModel(items: List<ReservationBooking>, showError: Boolean = false) {
        updateFloatingTabs()

        val filteredItems = items
            .filter { if (showHistory) isHistoryReservation(it) else isUpcomingReservation(it) }
            .sortedBy { sortTime(it) ?: Long.MAX_VALUE }
            .let { sorted ->
                if (showHistory) sorted.reversed() else sorted
            }

        w.adapter?.updateData(
            MyDynamicWidgetListModel().apply {
                // The error text replaces the list only when nothing is cached. With cached items,
                // a failed reload still shows them without a message.
                if (showError && items.isEmpty()) {
                    add(
                        W.baseTextWidget("Rezervace se nepodařilo načíst.").apply {
                            paddingTopPx = getDp(24)
                            gravity = Gravity.CENTER
                        }
                    )
                    return@apply
                }

                if (filteredItems.isEmpty()) {
                    add(
                        W.baseTextWidget(
                            if (showHistory) {
                                "V historii nejsou žádné rezervace."
                            } else {
                                "Nemáte žádné nadcházející rezervace."
                            }
                        ).apply {
                            paddingTopPx = getDp(24)
                            gravity = Gravity.CENTER
                        }
                    )
                    return@apply
                }

                filteredItems.forEach { reservation ->
                    add(
                        ReservationMyListItemWidget(
                            reservation.id?.hashCode()?.toLong() ?: -1L
                        ).apply {
                            imageUrl = reservation.reservationVenue?.thumbnail?.url
                            titleText = reservation.reservationVenue?.name?.trim().takeUnless { it.isNullOrBlank() }
                                ?: "Rezervace"
                            subtitleText = listInfoLabel(reservation)
                            // Left empty because listInfoLabel already puts the time into the
                            // subtitle.
                            timeText = ""
                            badgeText = statusLabel(reservation)
                            statusBadgeAppearance(reservation).let {
                                badgeTextColor = it.textColor
                                badgeBackgroundColor = it.backgroundColor
                            }
                            paddingBottomPx = getDp(14)
                            onClick = {
                                startActivity(
                                    Intent(
                                        context,
                                        ReservationDetailActivity::class.java
                                    ).apply {
                                        // The detail screen always gets the admin flag and the
                                        // current organizationId. For the venue, the nested
                                        // venue's id is preferred over the flat
                                        // reservationVenueId.
                                        putExtra(ReservationDetailActivity.EXTRA_IS_ADMIN_DETAIL, true)
                                        putExtra(ReservationDetailActivity.EXTRA_RESERVATION_ID, reservation.id)
                                        putExtra(ReservationDetailActivity.EXTRA_ORGANIZATION_ID, organizationId)
                                        putExtra(
                                            ReservationDetailActivity.EXTRA_RESERVATION_VENUE_ID,
                                            reservation.reservationVenue?.id ?: reservation.reservationVenueId
                                        )
                                    }
                                )
                            }
                        }
                    )
                }
            }
        )

        // Posted so the scroll runs after the new adapter data is laid out. Switching tabs or
        // reloading therefore always starts at the top.
        w.recyclerView?.post {
            w.recyclerView?.scrollToPosition(0)
        }
    }

    /**
     * Runs on every render. Selection, background and text color come from showHistory. The click
     * listeners are reattached each time and re-render from the cached list without a request.
     * Tapping the active tab does nothing.
     */
    private fun updateFloatingTabs() {
        addFloatingTabs()

        // Null when addFloatingTabs found no coordinator layout in the current view.
        val tabs = floatingTabsView ?: return
        val upcomingTab = tabs.findViewById<TextView>(R.id.reservationUpcomingTabTextView)
        val historyTab = tabs.findViewById<TextView>(R.id.reservationHistoryTabTextView)

        upcomingTab.isSelected = !showHistory
        historyTab.isSelected = showHistory
        upcomingTab.background = tabBackground(!showHistory)
        historyTab.background = tabBackground(showHistory)
        upcomingTab.setTextColor(tabTextColor(!showHistory))
        historyTab.setTextColor(tabTextColor(showHistory))

        upcomingTab.setOnClickListener {
            if (!showHistory) return@setOnClickListener

            showHistory = false
            renderModel(reservations.orEmpty())
        }

        historyTab.setOnClickListener {
            if (showHistory) return@setOnClickListener

            showHistory = true
            renderModel(reservations.orEmpty())
        }

        tabs.visibility = View.VISIBLE
        tabs.bringToFront()
        // Posted because the bar has no measured height until after layout. Reading it right away
        // would add 0 to the padding.
        tabs.post {
            updateRecyclerTopPadding(tabs.height)
        }
    }

    private fun addFloatingTabs() {
        val coordinatorLayout = view?.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout) ?: return
        // This guard lets the method run on every render. After the view is recreated, the old
        // bar's parent no longer matches, so a new bar is inflated.
        if (floatingTabsView?.parent === coordinatorLayout) return

        floatingTabsView = LayoutInflater.from(context).inflate(
            R.layout.widget_reservation_my_list_tabs,
            coordinatorLayout,
            false
        ).apply {
            // The elevation keeps the bar drawn above the list items scrolling beneath it.
            elevation = getDp(8f).toFloat()
        }

        coordinatorLayout.addView(
            floatingTabsView,
            CoordinatorLayout.LayoutParams(
                CoordinatorLayout.LayoutParams.MATCH_PARENT,
                CoordinatorLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP
            }
        )
    }

    /**
     * A new drawable is made on each call so the two tabs never share one drawable's state. A
     * selected tab is filled with the theme's primary color, and an unselected one is transparent.
     */
    private fun tabBackground(selected: Boolean) = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = getDp(11f).toFloat()
        setColor(
            if (selected) {
                requireContext().getThemeColor(R.attr.primaryEtColor)
            } else {
                android.graphics.Color.TRANSPARENT
            }
        )
    }

    private fun tabTextColor(selected: Boolean): Int {
        return if (selected) {
            Color.WHITE
        } else {
            Color.parseColor("#4A4A4F")
        }
    }

    /**
     * Sets the top padding to base + height, and null restores the base. With a base of 16 px and
     * a 120 px bar, the padding becomes 136, and later 16 again. clipToPadding keeps items from
     * drawing inside that padded strip.
     */
    private fun updateRecyclerTopPadding(tabsHeight: Int?) {
        w.recyclerView?.let { recyclerView ->
            val originalTopPadding = recyclerOriginalPaddingTop
                ?: recyclerView.paddingTop.also { recyclerOriginalPaddingTop = it }

            recyclerView.clipToPadding = true
            recyclerView.setPadding(
                recyclerView.paddingLeft,
                originalTopPadding + (tabsHeight ?: 0),
                recyclerView.paddingRight,
                recyclerView.paddingBottom
            )
        }
    }

    /**
     * Finished states (completed, cancel-prefixed or in HISTORY_STATES) are never upcoming.
     * Otherwise the end time decides, and an end equal to now still counts as upcoming. Only when
     * no end can be parsed does the state list decide. A "confirmed" reservation whose end has
     * passed therefore moves to history.
     */
    private fun isUpcomingReservation(reservation: ReservationBooking): Boolean {
        val state = reservation.normalizedReservationState()
        if (state == STATE_COMPLETED || state.startsWith(STATE_CANCEL_PREFIX) || state in HISTORY_STATES) {
            return false
        }

        return reservation.endMillis()?.let { it >= System.currentTimeMillis() }
            ?: (state in UPCOMING_STATES)
    }

    /**
     * Each branch is the negation of the matching branch in isUpcomingReservation. For a given
     * moment, every reservation falls into exactly one tab.
     */
    private fun isHistoryReservation(reservation: ReservationBooking): Boolean {
        val state = reservation.normalizedReservationState()
        if (state == STATE_COMPLETED || state.startsWith(STATE_CANCEL_PREFIX) || state in HISTORY_STATES) {
            return true
        }

        return reservation.endMillis()?.let { it < System.currentTimeMillis() }
            ?: (state !in UPCOMING_STATES)
    }

    /**
     * " Cancelled_By-User" becomes "cancelledbyuser", and a null state becomes "". An empty state
     * matches no set, so it falls to the end-time check, or to history if no end exists.
     */
    private fun ReservationBooking.normalizedReservationState(): String {
        return state
            ?.trim()
            ?.lowercase(Locale.ROOT)
            ?.replace("_", "")
            ?.replace("-", "")
            .orEmpty()
    }

    /**
     * A reservation spanning several days shows its date range and a day count instead of times.
     * Blank parts are dropped before joining with a space, while the "-" placeholder is kept.
     */
    private fun listInfoLabel(reservation: ReservationBooking): String {
        val dateLabel = dateListLabel(reservation)
        val dayCount = multiDayCount(reservation)
        if (dayCount != null && dayCount > 1) {
            return listOf(dateLabel, "$dayCount dny")
                .filter { it.isNotBlank() }
                .joinToString(" ")
        }

        val timeLabel = timeListLabel(reservation)
        return listOf(dateLabel, timeLabel)
            .filter { it.isNotBlank() }
            .joinToString(" ")
    }

    /**
     * Different from and to dates give a range. A single or equal date gives one date. A missing
     * from date gives "-" even if a to date exists.
     */
    private fun dateListLabel(reservation: ReservationBooking): String {
        val from = reservation.dateFrom?.toDateOnly()
        val to = reservation.dateTo?.toDateOnly()
        return when {
            from != null && to != null && from != to -> formatDateRange(from, to)
            from != null -> from.toShortDisplayDate()
            else -> "-"
        }
    }

    /**
     * When either end is missing, only the start is shown (or nothing). Both times present give
     * "start-end".
     */
    private fun timeListLabel(reservation: ReservationBooking): String {
        val start = reservation.startAt.toDisplayTime()
        val end = reservation.endAt.toDisplayTime()

        return when {
            start.isNullOrBlank() || end.isNullOrBlank() -> start.orEmpty()
            else -> "$start-$end"
        }
    }

    private fun statusLabel(reservation: ReservationBooking): String {
        return when (reservation.normalizedReservationState()) {
            "pending", "pendingpayment" -> "Čeká na platbu"
            "paid", "confirmed" -> "Potvrzeno"
            "completed" -> "Dokončeno"
            "noshow" -> "Nedostavil se"
            "expired" -> "Vypršelo"
            "pendingpreview", "preview" -> "Rozpracováno"
            "canceled", "cancelled", "canceledbyuser", "cancelledbyuser", "canceledbyadmin", "cancelledbyadmin" -> "Zrušeno"
            else -> {
                // Unknown states show the first payment's state text, then the trimmed raw state,
                // then an empty badge.
                reservation.payments?.firstOrNull()?.paymentStateText?.trim()?.takeIf { it.isNotBlank() }
                    ?: reservation.state?.trim()?.takeIf { it.isNotBlank() }.orEmpty()
            }
        }
    }

    /**
     * The last branch also covers paid, confirmed, completed and any unknown state, so they all
     * share the default color pair.
     */
    private fun statusBadgeAppearance(reservation: ReservationBooking): ReservationStatusBadgeAppearance {
        return when (reservation.normalizedReservationState()) {
            "pendingpreview", "preview" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#0A84FF"),
                backgroundColor = Color.parseColor("#E7F1FF")
            )
            "pending", "pendingpayment" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#B25000"),
                backgroundColor = Color.parseColor("#FFF1D6")
            )
            "canceled", "cancelled", "canceledbyuser", "cancelledbyuser", "canceledbyadmin", "cancelledbyadmin", "expired", "noshow" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#D33A32"),
                backgroundColor = Color.parseColor("#FDE8E8")
            )
            else -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
        }
    }

    private fun multiDayCount(reservation: ReservationBooking): Int? {
        val from = reservation.dateFrom?.toDateOnly() ?: return null
        val to = reservation.dateTo?.toDateOnly() ?: return null
        // Whole days between the two midnights, plus one, so both end days count. A reservation
        // running from the 3rd to the 5th gives 2 + 1 = 3. The same date gives 1 and returns null.
        // A to date before the from date gives 0 or less, which is also dropped.
        val days = ((to.time - from.time) / DAY_MILLIS).toInt() + 1
        return days.takeIf { it > 1 }
    }

    /**
     * When start date and start time can't be combined, this falls back to the start date's
     * midnight.
     */
    private fun sortTime(reservation: ReservationBooking): Long? {
        return sortTime(reservation.dateFrom, reservation.startAt)
            ?: reservation.dateFrom?.toDateOnly()?.time
    }

    /**
     * Uses the end date, or the start date when there is none, together with endAt. With no
     * parseable time, the end becomes the last millisecond of that day (midnight + 86,399,999 ms),
     * so a date-only reservation stays upcoming for its whole final day.
     */
    private fun ReservationBooking.endMillis(): Long? {
        return sortTime(dateTo ?: dateFrom, endAt)
            ?: (dateTo ?: dateFrom)?.toDateOnly()?.time?.plus(DAY_MILLIS - 1L)
    }

    /**
     * A time that contains "-" is treated as a full timestamp and used alone. Otherwise a date and
     * a time like "09:30" are joined as "date 09:30", which the "yyyy-MM-dd HH:mm" pattern reads.
     * With only one of the two present, that one is parsed alone, and a lone time yields a value
     * on the epoch's first day.
     */
    private fun sortTime(date: String?, time: String?): Long? {
        val rawValue = time?.trim()?.takeIf { it.isNotBlank() }
        val value = when {
            date.isNullOrBlank() || rawValue.isNullOrBlank() -> rawValue
            rawValue.contains("-") -> rawValue
            else -> "${date.trim()} $rawValue"
        } ?: date?.trim()?.takeIf { it.isNotBlank() } ?: return null

        return DATE_TIME_PATTERNS
            .firstNotNullOfOrNull { pattern -> value.parseDate(pattern)?.time }
    }

    /**
     * The time is re-formatted as HH:mm in the default time zone, so a timestamp with an offset is
     * shown in local time. "09:30:00" becomes "09:30" through the "HH:mm:ss" pattern. Text that no
     * pattern reads is cut to its first five characters.
     */
    private fun String?.toDisplayTime(): String? {
        val value = this?.trim()?.takeIf { it.isNotBlank() } ?: return null
        val parsed = DATE_TIME_PATTERNS
            .firstNotNullOfOrNull { pattern -> value.parseDate(pattern)?.time }

        return parsed?.let {
            SimpleDateFormat("HH:mm", LOCALE_CZ).format(Date(it))
        } ?: value.take(5)
    }

    private fun Date.toShortDisplayDate(): String {
        return SimpleDateFormat("d. MMMM", LOCALE_CZ)
            .format(this)
    }

    /**
     * Within the same month and year, only the day number of the start is shown before the full
     * end date. Otherwise both dates are written out in full.
     */
    private fun formatDateRange(from: Date, to: Date): String {
        val fromCalendar = Calendar.getInstance(LOCALE_CZ).apply { time = from }
        val toCalendar = Calendar.getInstance(LOCALE_CZ).apply { time = to }

        val sameMonth = fromCalendar.get(Calendar.YEAR) == toCalendar.get(Calendar.YEAR) &&
            fromCalendar.get(Calendar.MONTH) == toCalendar.get(Calendar.MONTH)

        return if (sameMonth) {
            "${fromCalendar.get(Calendar.DAY_OF_MONTH)}.-${to.toShortDisplayDate()}"
        } else {
            "${from.toShortDisplayDate()}-${to.toShortDisplayDate()}"
        }
    }

    private fun String.toShortDisplayDate(): String? {
        return toDateOnly()
            ?.let {
                SimpleDateFormat("EEE d. MMMM", LOCALE_CZ)
                    .format(it)
                    .replaceFirstChar { character ->
                        if (character.isLowerCase()) character.titlecase(LOCALE_CZ) else character.toString()
                    }
            }
    }

    /**
     * Because parsing may stop early, a full timestamp string also yields its date at local
     * midnight.
     */
    private fun String.toDateOnly(): Date? {
        return parseDate("yyyy-MM-dd")
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as month 13. Any exception becomes
     * null, which lets callers try pattern after pattern.
     */
    private fun String.parseDate(pattern: String): Date? {
        return try {
            SimpleDateFormat(pattern, LOCALE_CZ).apply {
                isLenient = false
            }.parse(this)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * The text and background colors for a reservation's status badge, chosen by
     * statusBadgeAppearance.
     */
    private data class ReservationStatusBadgeAppearance(
        val textColor: Int,
        val backgroundColor: Int
    )

}
