/*
 * Shows one of the user's own reservations, loaded by ID, as a list of dynamic widgets, and lets
 * the user add it to the calendar, contact the manager, read the cancellation policy, pay or
 * cancel. showData either re-renders the cached reservation or fetches it from
 * ReservationRepository, and renderModel rebuilds the whole adapter list from a ReservationBooking
 * whenever state changes. Payment and cancellation each send one request, guarded by the isPaying
 * and isCancelling flags, and each ends in another renderModel. A return from the payment gate
 * through the app's own URL scheme, or paymentDone, clears the cache and reloads. Label helpers
 * turn raw API strings into Czech display text, using the companion's date parsers.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.view.View
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.IPaymentFragment
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.model.ReservationBooking
import cz.jalmevel.cityguide.model.ReservationBookingSlot
import cz.jalmevel.cityguide.model.ReservationContactSnapshot
import cz.jalmevel.cityguide.model.ReservationPayReq
import cz.jalmevel.cityguide.model.ReservationRule
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationBookingDetailOverviewWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Detail jedné vlastní rezervace podle ID.
 */
class ReservationBookingDetailFragment : BaseDynamicWidgetFragmentV2(), IPaymentFragment {

    /**
     * One tappable card under the overview; renderModel wraps onClick in the card's click
     * listener, and a null subtitle is shown as an empty string.
     */
    private data class ActionRow(
        val title: String,
        val subtitle: String? = null,
        val icon: Icon? = null,
        val onClick: () -> Unit
    )

    /**
     * One slot's time span: dayKey groups slots by calendar day, the millis drive sorting and
     * merging, and the texts are what gets printed. Either millis value is null when the slot time
     * could not be parsed, and both dayKey and dayLabel are then null too.
     */
    internal data class SlotTimeRange(
        val dayKey: String?,
        val dayLabel: String?,
        val startMillis: Long?,
        val endMillis: Long?,
        val startText: String,
        val endText: String
    )

    /**
     * Text and background colour for the status badge, picked by statusBadgeAppearance.
     */
    private data class ReservationStatusBadgeAppearance(
        val textColor: Int,
        val backgroundColor: Int
    )

    /**
     * Read from the fragment arguments in onCreate; a null or blank value makes showData show an
     * error instead of loading.
     */
    private var reservationId: String? = null
    /**
     * May be null; it is passed unchanged to every repository call.
     */
    private var organizationId: String? = null
    /**
     * Cached loaded reservation; while it is set, showData renders it without a network call, so
     * every reload path sets it to null first.
     */
    private var reservation: ReservationBooking? = null
    /**
     * Set while a cancel request is running; it blocks a second request and disables the cancel
     * button on the next render.
     */
    private var isCancelling = false
    /**
     * Set while a payment request is running; it blocks a second request and disables the pay
     * button on the next render.
     */
    private var isPaying = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = TITLE
        reservationId = arguments?.getString(ARG_RESERVATION_ID)
        organizationId = arguments?.getString(ARG_ORGANIZATION_ID)
        // Pull-to-refresh drops the cache so that showData fetches the reservation again instead
        // of re-rendering the old copy.
        w.swipeToRefresh {
            reservation = null
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle, showBack = true)
            handleBottomNavigation(handle = false)
        }
    }

    /**
     * Payment completion reported through IPaymentFragment takes the same reload path as the
     * return through the URL scheme.
     */
    override fun paymentDone() = reloadReservation()

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        // Návrat z platební brány přes vlastní schéma aplikace
        if (
            intent?.action == Intent.ACTION_VIEW &&
            intent?.data?.scheme == getString(R.string.payment_scheme) &&
            intent?.data?.host == PAYMENT_DONE_HOST
        ) {
            // The redirect URL built by buildPaymentRedirectUrl carries this scheme and host, so a
            // matching intent means the payment flow has finished and the reservation state may
            // have changed.
            reloadReservation()
        }
    }

    /**
     * Renders the cached reservation if there is one, otherwise fetches it; any failed status, or
     * a success without a reservation in the body, ends in the load error text.
     */
    override fun showData() {
        reservation?.let {
            renderModel(it)
            w.swipeLayout?.isRefreshing = false
            return
        }

        val id = reservationId
        if (id.isNullOrBlank()) {
            renderError(MISSING_RESERVATION_ID_MESSAGE)
            return
        }

        renderLoading()

        val liveData = ReservationRepository.reservationDetail(
            id = id,
            organizationId = organizationId
        )

        liveData.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            (resource.status === Status.LOADING).also { w.swipeLayout?.isRefreshing = it }
            // A loading update without data is ignored so that the loading text stays visible; a
            // loading update that already carries a reservation falls through to the error branch,
            // because only SUCCESS is rendered.
            if (resource.status === Status.LOADING && resource.data?.body?.reservation == null) {
                return@observeOnceWhenFinished
            }

            val loadedReservation = resource.data?.body?.reservation
            if (resource.status === Status.SUCCESS && loadedReservation != null) {
                reservation = loadedReservation
                renderModel(loadedReservation)
            } else {
                renderError(LOAD_ERROR_MESSAGE)
            }
        }
    }

    /**
     * Replaces the list with a single centred message; unlike renderError it does not call
     * hideLoading.
     */
    private fun renderLoading() {
        w.adapter?.let { adapter ->
            adapter.updateData(MyDynamicWidgetListModel().apply {
                add(W.baseTextWidget("Načítání detailu rezervace...").apply {
                    paddingTopPx = getDp(32)
                    gravity = Gravity.CENTER
                })
            })
        }
    }

    private fun renderError(message: String) {
        w.hideLoading()
        w.adapter?.let { adapter ->
            adapter.updateData(MyDynamicWidgetListModel().apply {
                add(W.baseTextWidget(message).apply {
                    paddingTopPx = getDp(32)
                    gravity = Gravity.CENTER
                })
            })
        }
    }

    /**
     * Rebuilds the whole list from scratch on each call: overview, action cards, then the pay and
     * cancel buttons. Pay needs a pending state and cancel needs "confirmed", so at most one of
     * the two buttons appears. The button enable state is read from isPaying and isCancelling at
     * this moment, which is why the payment code calls this again after changing the flag.
     */
    private fun renderModel(reservation: ReservationBooking) {
        sectionTitle = TITLE
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        w.hideLoading()
        w.adapter?.let { adapter ->
            adapter.updateData(MyDynamicWidgetListModel().apply {
                add(
                    ReservationBookingDetailOverviewWidget().apply {
                        // A missing or blank venue name falls back to the screen title.
                        venueTitleText = reservation.reservationVenue?.name?.trim()?.ifBlank { null } ?: TITLE
                        venueSubtitleText = subtitleLabel(reservation)
                        numberText = reservationNumber(reservation).ifBlank { null } ?: ""
                        statusText = statusLabel(reservation)
                        val appearance = statusBadgeAppearance(reservation)
                        statusTextColor = appearance.textColor
                        statusBackgroundColor = appearance.backgroundColor
                        dateText = dateLabel(reservation)
                        timeText = timeLabel(reservation)
                        durationText = durationLabel(reservation)
                        rateText = rateLabel(reservation)
                        priceText = priceLabel(reservation)
                    }
                )

                val actionRows = buildActionRows(reservation)
                if (actionRows.isNotEmpty()) {
                    add(SpaceWidget().apply { heightPx = getDp(16) })
                    // isFirst and isLast let each card know its place in the group, so one row
                    // sets both flags and three rows set isFirst on the first card and isLast on
                    // the third.
                    actionRows.forEachIndexed { index, row ->
                        add(
                            CardContentWidget().apply {
                                isFirst = index == 0
                                isLast = index == actionRows.lastIndex
                                title = row.title
                                subtitle = row.subtitle ?: ""
                                icon = row.icon
                                onClickListener = View.OnClickListener { row.onClick() }
                            }
                        )
                    }
                }

                if (canBePaid(reservation)) {
                    add(SpaceWidget().apply { heightPx = getDp(24) })
                    add(payButtonWidget(reservation))
                }

                // Both branches add the same 24 dp spacer, so the list always ends with bottom
                // space.
                if (canBeCancelled(reservation)) {
                    add(SpaceWidget().apply { heightPx = getDp(24) })
                    add(cancelButtonWidget(reservation))
                } else {
                    add(SpaceWidget().apply { heightPx = getDp(24) })
                }
            })
        }
    }

    /**
     * Builds the action cards in a fixed order. The calendar row needs both dateFrom and startAt,
     * the contact row needs a non-blank phone or e-mail, and the terms row is always added.
     */
    private fun buildActionRows(reservation: ReservationBooking): List<ActionRow> {
        val rows = mutableListOf<ActionRow>()
        val iconColor = getAppContext().getETColor(R.color.black)

        if (hasCalendarDate(reservation)) {
            rows += ActionRow(
                title = "Přidat do kalendáře",
                icon = Icon(url = "assets://kalendar", tint = iconColor)
            ) {
                addToCalendar(reservation)
            }
        }

        val contactDetail = contactText(reservation)
        if (!contactDetail.isNullOrBlank()) {
            rows += ActionRow(
                title = "Kontaktovat správce",
                subtitle = contactDetail,
                icon = Icon(url = "assets://phone", tint = iconColor)
            ) {
                contactManager(reservation.contactSnapshot)
            }
        }

        rows += ActionRow(
            title = "Obchodní podmínky",
            icon = Icon(url = "assets://info", tint = iconColor)
        ) {
            showCancellationPolicy(reservation.rulesSnapshot, reservation)
        }

        return rows
    }

    /**
     * Outlined red button; a tap only opens the confirmation dialog, and the request is sent from
     * there.
     */
    private fun cancelButtonWidget(reservation: ReservationBooking): RoundedButtonWidget {
        return RoundedButtonWidget().apply {
            fillColor = ContextCompat.getColor(requireContext(), R.color.white)
            textColor = ContextCompat.getColor(requireContext(), android.R.color.holo_red_light)
            heightPx = getDp(50)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = getDp(18f)
            paddingBottomPx = getDp(24)
            strokeWidthPx = getDp(1)
            strokeColor = ContextCompat.getColor(requireContext(), android.R.color.holo_red_light)
            isEnable = !isCancelling
            text = "Zrušit rezervaci"
            onClickListener = View.OnClickListener { confirmCancelReservation(reservation) }
        }
    }

    private fun payButtonWidget(reservation: ReservationBooking): RoundedButtonWidget {
        return RoundedButtonWidget().apply {
            fillColor = getAppContext().getThemeColor(R.attr.colorPrimary)
            textColor = ContextCompat.getColor(requireContext(), R.color.white)
            heightPx = getDp(50)
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = getDp(18f)
            paddingBottomPx = getDp(0)
            isEnable = !isPaying
            text = "Zaplatit rezervaci"
            onClickListener = View.OnClickListener { startReservationPayment(reservation) }
        }
    }

    /**
     * Starts an online payment. The button is disabled by re-rendering before the request. On
     * success, the returned URL opens in a Custom Tab; on failure a toast is shown. The
     * reservation state itself is refreshed only when the app comes back through the redirect or
     * paymentDone.
     */
    private fun startReservationPayment(reservation: ReservationBooking) {
        // A reservation without an ID cannot be paid, so the tap is ignored.
        val id = reservation.id ?: return
        if (isPaying) return

        isPaying = true
        renderModel(reservation)
        w.showLoading()

        // The payment gate redirects back to this URL when it finishes, and onIntent recognises it
        // by scheme and host.
        val request = ReservationPayReq(redirectUrl = buildPaymentRedirectUrl(id))
        val liveData = ReservationRepository.reservationPay(
            id = id,
            organizationId = organizationId,
            body = request
        )

        liveData.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            if (resource.status === Status.LOADING) {
                return@observeOnceWhenFinished
            }

            // Any final status, success or failure, clears the flag and hides the loading
            // indicator before the result is handled.
            isPaying = false
            w.hideLoading()

            val paymentUrl = resource.data?.body?.url
            if (resource.status === Status.SUCCESS && !paymentUrl.isNullOrBlank()) {
                val customTabsIntent = CustomTabsIntent.Builder().build()
                customTabsIntent.launchUrl(requireContext(), paymentUrl.toUri())
                renderModel(reservation)
            } else {
                Toast.makeText(requireContext(), "Platbu se nepodařilo zahájit.", Toast.LENGTH_SHORT).show()
                renderModel(reservation)
            }
        }
    }

    private fun buildPaymentRedirectUrl(currentReservationId: String) = Uri.Builder()
        .scheme(getString(R.string.payment_scheme))
        .authority(PAYMENT_DONE_HOST)
        .appendQueryParameter(RESERVATION_ID_QUERY, currentReservationId)
        .build()
        .toString()

    private fun confirmCancelReservation(reservation: ReservationBooking) {
        AlertDialog.Builder(requireContext())
            .setTitle("Zrušit rezervaci")
            .setMessage("Opravdu chcete tuto rezervaci zrušit?")
            .setPositiveButton("Zrušit rezervaci") { _, _ -> cancelReservation(reservation) }
            .setNegativeButton(R.string.back, null)
            .show()
    }

    /**
     * Sends the cancel request. No render happens beforehand, so the isCancelling check, not the
     * button state, is what stops a second request. On success, the returned reservation is shown,
     * or the data is fetched again if the body has none. On failure, the old reservation is
     * rendered again.
     */
    private fun cancelReservation(reservation: ReservationBooking) {
        val id = reservation.id ?: return
        if (isCancelling) return

        isCancelling = true
        w.showLoading()

        val liveData = ReservationRepository.reservationCancel(
            id = id,
            organizationId = organizationId
        )

        liveData.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            if (resource.status === Status.LOADING) {
                return@observeOnceWhenFinished
            }

            isCancelling = false
            w.hideLoading()

            val cancelledReservation = resource.data?.body?.reservation
            if (resource.status === Status.SUCCESS) {
                if (cancelledReservation != null) {
                    this.reservation = cancelledReservation
                    renderModel(cancelledReservation)
                } else {
                    this.reservation = null
                    // The cache was cleared on the line above, so showData fetches the reservation
                    // from the network.
                    showData()
                }
                Toast.makeText(requireContext(), "Rezervace byla zrušena.", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "Rezervaci se nepodařilo zrušit.", Toast.LENGTH_SHORT).show()
                renderModel(reservation)
            }
        }
    }

    /**
     * Used after payment: clears the payment flag and the cache, then fetches a fresh copy through
     * showData.
     */
    private fun reloadReservation() {
        isPaying = false
        w.hideLoading()
        reservation = null
        showData()
    }

    /**
     * Opens the calendar insert screen. Start and end times are added only when they parse; the
     * end uses dateTo and falls back to dateFrom for a single-day reservation.
     */
    private fun addToCalendar(reservation: ReservationBooking) {
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, reservation.reservationVenue?.name ?: TITLE)
            .putExtra(CalendarContract.Events.DESCRIPTION, reservation.note ?: "")

        parseReservationDateTime(reservation.dateFrom, reservation.startAt)?.let { startMillis ->
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
        }

        parseReservationDateTime(reservation.dateTo ?: reservation.dateFrom, reservation.endAt)?.let { endMillis ->
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
        }

        IntentUtils.startSafe(requireContext(), intent)
    }

    /**
     * Prefers a phone call over e-mail, in the same order contactText uses for the row subtitle,
     * so the action matches what the row shows. With neither value, nothing happens.
     */
    private fun contactManager(contact: ReservationContactSnapshot?) {
        val phone = phoneText(contact)
        if (!phone.isNullOrBlank()) {
            IntentUtils.startSafe(getAppContext(), IntentUtils.callPhoneNumber(phone))
            return
        }

        val email = emailText(contact)
        if (!email.isNullOrBlank()) {
            IntentUtils.startSafe(
                getAppContext(),
                Intent(Intent.ACTION_SENDTO, "mailto:$email".toUri())
            )
        }
    }

    /**
     * The message has a fixed priority: a stored cancellation reason first, then a positive
     * deadline in hours, otherwise a placeholder. A deadline of 0 or less counts as no policy.
     */
    private fun showCancellationPolicy(rules: ReservationRule?, reservation: ReservationBooking) {
        val hours = rules?.cancellationDeadlineHours
        val cancellationReason = reservation.cancellationReason
        val message = when {
            !cancellationReason.isNullOrBlank() -> "Rezervace byla zrušena. Důvod: ${reservation.cancellationReason}"
            hours != null && hours > 0 -> "Rezervaci lze zrušit nejpozději $hours hodin před začátkem."
            else -> "Storno politika není k dispozici."
        }

        val padding = getDp(24)
        val messageView = TextView(requireContext()).apply {
            setText(message)
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            setTextSize(16f)
            setPadding(padding, padding, padding, padding)
        }

        AlertDialog.Builder(requireContext())
            .setTitle("Storno politika")
            .setView(messageView)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * The subtitle is empty for unknown or missing venue types.
     */
    private fun subtitleLabel(reservation: ReservationBooking) = typeLabel(reservation.reservationVenue?.venueType).orEmpty()

    private fun typeLabel(type: ReservationVenueType?): String? = when (type) {
        ReservationVenueType.SPORTS -> getString(R.string.reservation_summary_venue_type_sports)
        ReservationVenueType.CULTURAL -> getString(R.string.reservation_summary_venue_type_cultural)
        ReservationVenueType.UNKNOWN, null -> null
    }

    /**
     * Matches the trimmed, lower-cased state as it comes from the API, with underscores kept.
     * Unknown states fall back to the first payment's state text, then to the raw state, then to
     * an empty string.
     */
    private fun statusLabel(reservation: ReservationBooking) = when (reservation.state?.trim()?.lowercase(Locale.ROOT)) {
        "confirmed", "paid" -> "Potvrzeno"
        "pending", "pending_payment" -> "Čeká na platbu"
        "cancelled", "canceled", "cancelled_by_user", "canceled_by_user", "cancelled_by_admin", "canceled_by_admin" -> "Zrušeno"
        "preview", "pending_preview" -> "Rozpracováno"
        "completed" -> "Dokončeno"
        else -> reservation.payments.orEmpty().firstOrNull()?.paymentStateText?.trim()?.ifBlank { null }
            ?: reservation.state?.trim()?.ifBlank { null }
            ?: ""
    }

    /**
     * Uses normalizedReservationState, so "pending_payment" and "pending-payment" both match
     * "pendingpayment". Any unknown or empty state gets the same colours as the confirmed group.
     */
    private fun statusBadgeAppearance(reservation: ReservationBooking): ReservationStatusBadgeAppearance {
        return when (normalizedReservationState(reservation.state)) {
            "confirmed", "paid", "completed" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
            "pending", "pendingpayment" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#B25000"),
                backgroundColor = Color.parseColor("#FFF1D6")
            )
            "preview", "pendingpreview" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#0A84FF"),
                backgroundColor = Color.parseColor("#E7F1FF")
            )
            "canceledbyuser", "cancelledbyuser", "canceledbyadmin", "cancelledbyadmin", "expired", "cancelled", "canceled", "noshow" -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#D33A32"),
                backgroundColor = Color.parseColor("#FDE8E8")
            )
            else -> ReservationStatusBadgeAppearance(
                textColor = Color.parseColor("#1B8F3A"),
                backgroundColor = Color.parseColor("#E4F6E9")
            )
        }
    }

    /**
     * Example: " Canceled_By-User " becomes "canceledbyuser", and a null state becomes an empty
     * string.
     */
    private fun normalizedReservationState(state: String?) = state
        ?.trim()
        ?.lowercase(Locale.ROOT)
        ?.replace("_", "")
        ?.replace("-", "")
        .orEmpty()

    /**
     * Shows the first payment's order number; without one, it shows the first 8 characters of the
     * ID in upper case, so "a1b2c3d4-..." becomes "A1B2C3D4".
     */
    private fun reservationNumber(reservation: ReservationBooking) = reservation.payments.orEmpty().firstOrNull()?.orderNumber?.trim()?.ifBlank { null }
        ?: reservation.id?.take(8)?.uppercase(Locale.ROOT).orEmpty()

    /**
     * A missing or unparsable start date gives "-". A missing end date, or one whose formatted
     * text equals the start, shows the start alone. Otherwise it shows "start - end".
     */
    private fun dateLabel(reservation: ReservationBooking): String {
        val startDate = reservation.dateFrom?.let(::toDisplayDate)
        val endDate = reservation.dateTo?.let(::toDisplayDate)

        return when {
            startDate.isNullOrBlank() -> "-"
            endDate.isNullOrBlank() || startDate == endDate -> startDate
            else -> "$startDate - $endDate"
        }
    }

    /**
     * Slot rows take priority and are joined one per line. Only when no slot has both times does
     * it fall back to the reservation's own startAt and endAt, for example "10:00-12:00", or just
     * the start time when the end is missing.
     */
    private fun timeLabel(reservation: ReservationBooking): String {
        val slotTimeRows = toTimeRows(
            reservationSlots = reservation.reservationSlots,
            isMultiDay = isMultiDay(reservation),
            fallbackDate = reservation.dateFrom
        )
        if (slotTimeRows.isNotEmpty()) {
            return slotTimeRows.joinToString("\n")
        }

        val startTime = toDisplayTime(reservation.startAt)
        val endTime = toDisplayTime(reservation.endAt)
        return when {
            startTime.isNullOrBlank() -> "-"
            endTime.isNullOrBlank() -> startTime
            else -> "$startTime-$endTime"
        }
    }

    /**
     * Compares the raw date strings, so equal strings mean one day even when times differ.
     */
    private fun isMultiDay(reservation: ReservationBooking) = !reservation.dateFrom.isNullOrBlank() &&
        !reservation.dateTo.isNullOrBlank() &&
        reservation.dateFrom != reservation.dateTo

    /**
     * A duration sent by the API takes priority over one summed from the slots. When there are
     * slots, the count is appended: 3 slots totalling 90 minutes give "1,5 h (3 termíny)". Without
     * any minutes it shows "-".
     */
    private fun durationLabel(reservation: ReservationBooking): String {
        val slotsCount = reservation.reservationSlots?.size ?: 0
        val explicitMinutes = reservation.totalDurationMinutes
        val calculatedMinutes = durationMinutes(reservation.reservationSlots)
        val minutes = explicitMinutes ?: calculatedMinutes
        val duration = minutes?.let(::toDurationText).orEmpty().ifBlank { "-" }

        return if (slotsCount > 0) {
            "$duration (${slotsCount} ${slotWord(slotsCount)})"
        } else {
            duration
        }
    }

    private fun rateLabel(reservation: ReservationBooking) = reservation.priceTierApplied?.text

    private fun priceLabel(reservation: ReservationBooking): String {
        // The currency is taken from the reservation first, then from the first slot, then from
        // the first payment.
        val currency = reservation.currency ?: reservation.reservationSlots.orEmpty().firstOrNull()?.currency ?: reservation.payments.orEmpty().firstOrNull()?.currency
        // Falls back from price to subtotal, then to the sum of the slot amounts. A sum of 0
        // becomes null, so it is shown as "-".
        val price = reservation.price ?: reservation.subtotal ?: reservation.reservationSlots.orEmpty()
            .mapNotNull { it.amount }
            .sum()
            .takeIf { it > 0 }

        return toMoneyText(price, currency)
    }

    /**
     * Only the exact state "confirmed" offers cancellation; paid or completed reservations do not.
     */
    private fun canBeCancelled(reservation: ReservationBooking) = reservation.state?.trim()?.lowercase(Locale.ROOT) == "confirmed"

    /**
     * Compares the raw lower-cased state, so only "pending" and "pending_payment" qualify, not
     * their dashed forms.
     */
    private fun canBePaid(reservation: ReservationBooking): Boolean {
        val state = reservation.state?.trim()?.lowercase(Locale.ROOT)
        return state in PAYABLE_STATES
    }

    /**
     * The calendar row needs both the date and the start time, because parseReservationDateTime
     * returns null without a time.
     */
    private fun hasCalendarDate(reservation: ReservationBooking) = !reservation.dateFrom.isNullOrBlank() && !reservation.startAt.isNullOrBlank()

    private fun contactText(reservation: ReservationBooking) = phoneText(reservation.contactSnapshot) ?: emailText(reservation.contactSnapshot)

    /**
     * Trimmed contactPhone wins over phone; blank values count as missing.
     */
    private fun phoneText(contact: ReservationContactSnapshot?) = contact?.contactPhone?.trim()?.ifBlank { null }
        ?: contact?.phone?.trim()?.ifBlank { null }

    private fun emailText(contact: ReservationContactSnapshot?) = contact?.contactEmail?.trim()?.ifBlank { null }
        ?: contact?.email?.trim()?.ifBlank { null }

    private fun toTierLabel(tier: String?) = when (tier?.trim()?.lowercase(Locale.ROOT)) {
        "resident" -> "Rezident"
        "public" -> "Veřejnost"
        else -> tier.orEmpty().trim().replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(LOCALE_CZ) else it.toString()
        }
    }

    private fun timeLabel(slot: ReservationBookingSlot): String? {
        val start = toDisplayTime(slot.startAt)
        val end = toDisplayTime(slot.endAt)
        return if (start.isNullOrBlank() || end.isNullOrBlank()) null else "$start-$end"
    }

    /**
     * Turns slots into display lines. Ranges with no day label sort first, then by start and end,
     * with missing times last. They are grouped by day in order of first appearance, back-to-back
     * ranges are merged, and duplicate lines are dropped. On a multi-day reservation, the first
     * line of each day is prefixed with the day label, and later lines are indented with three
     * spaces.
     */
    private fun toTimeRows(
        reservationSlots: List<ReservationBookingSlot>?,
        isMultiDay: Boolean,
        fallbackDate: String?
    ): List<String> {
        return reservationSlots
            .orEmpty()
            .mapNotNull { toSlotTimeRange(it, fallbackDate) }
            .sortedWith(compareBy<SlotTimeRange> { it.dayLabel != null }.thenBy { it.startMillis ?: Long.MAX_VALUE }.thenBy { it.endMillis ?: Long.MAX_VALUE })
            .groupBy { it.dayKey }
            .flatMap { (_, ranges) ->
                mergeConsecutiveRanges(ranges)
                    .mapIndexed { index, range ->
                        val timeRange = "${range.startText}-${range.endText}"
                        when {
                            !isMultiDay -> timeRange
                            index == 0 -> listOfNotNull(range.dayLabel, timeRange).joinToString(" ")
                            else -> "   $timeRange"
                        }
                    }
            }
            .distinct()
    }

    /**
     * Slots without both display times are skipped. A slot time that already contains "-" is
     * parsed on its own, otherwise it is joined to fallbackDate. Missing millis still give a
     * range, just without a day key or label.
     */
    private fun toSlotTimeRange(slot: ReservationBookingSlot, fallbackDate: String?): SlotTimeRange? {
        val startMillis = parseReservationDateTime(fallbackDate, slot.startAt)
        val endMillis = parseReservationDateTime(fallbackDate, slot.endAt)
        val startText = toDisplayTime(slot.startAt)
        val endText = toDisplayTime(slot.endAt)
        if (startText.isNullOrBlank() || endText.isNullOrBlank()) return null

        val startDate = startMillis?.let(::Date)
        return SlotTimeRange(
            dayKey = startDate?.let(::toDayKey),
            dayLabel = startDate?.let(::toDayShortLabel),
            startMillis = startMillis,
            endMillis = endMillis,
            startText = startText,
            endText = endText
        )
    }

    /**
     * Merges a range into the previous one only when both are on the same day and the previous end
     * equals the next start exactly. So 10:00-11:00 followed by 11:00-12:00 becomes 10:00-12:00,
     * while 10:00-11:00 followed by 11:30-12:00 stays as two ranges.
     */
    private fun mergeConsecutiveRanges(ranges: List<SlotTimeRange>): List<SlotTimeRange> {
        return ranges.fold(mutableListOf()) { result, range ->
            val lastRange = result.lastOrNull()
            if (lastRange != null && lastRange.dayKey == range.dayKey && lastRange.endMillis != null && lastRange.endMillis == range.startMillis) {
                result[result.lastIndex] = lastRange.copy(
                    endMillis = range.endMillis,
                    endText = range.endText
                )
            } else {
                result.add(range)
            }
            result
        }
    }

    /**
     * Day key in the default time zone, the same zone used for parsing, so slots on one local day
     * share a key.
     */
    private fun toDayKey(date: Date) = SimpleDateFormat("yyyy-MM-dd", LOCALE_CZ).format(date)

    private fun toDayShortLabel(date: Date): String {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar day-of-week constants index the map of Czech short day names.
        return DAY_SHORT_LABELS[calendar.get(Calendar.DAY_OF_WEEK)].orEmpty()
    }

    /**
     * Sums the minutes of slots with valid times; a total of 0 becomes null, so durationLabel
     * shows "-".
     */
    private fun durationMinutes(reservationSlots: List<ReservationBookingSlot>?) = reservationSlots
        .orEmpty()
        .mapNotNull { durationMinutes(it) }
        .sum()
        .takeIf { it > 0 }

    /**
     * Parses without a date, so plain times like "10:00" and "11:30" both land on the epoch day
     * and give 90. A slot whose end is not after its start, such as one crossing midnight given as
     * plain times, is skipped.
     */
    private fun durationMinutes(slot: ReservationBookingSlot): Int? {
        val start = parseReservationDateTime(null, slot.startAt)
        val end = parseReservationDateTime(null, slot.endAt)
        if (start == null || end == null || end <= start) return null
        return ((end - start) / 60_000L).toInt()
    }

    /**
     * Czech plural forms: 1 gets the singular, 2 to 4 get one plural form, and 0 or 5 and more get
     * the other.
     */
    private fun slotWord(count: Int) = when {
        count == 1 -> "termín"
        count in 2..4 -> "termíny"
        else -> "termínů"
    }

    /**
     * Below 60 minutes the text stays in minutes ("45 min"). From 60 up it shows hours with at
     * most one decimal in Czech format: 90 gives "1,5 h", 120 gives "2 h", and 100 gives "1,7 h"
     * after rounding.
     */
    private fun toDurationText(minutes: Int): String {
        if (minutes < 60) {
            return "$minutes min"
        }

        val formatter = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = 1
        }
        return "${formatter.format(minutes / 60.0)} h"
    }

    /**
     * Whole amounts get no decimals and fractional ones up to two, so 250.0 gives "250 Kč" and
     * 250.5 gives "250,5 Kč". A CZK, empty or missing currency is shown as "Kč"; any other code is
     * printed as it is, for example "12 EUR".
     */
    private fun toMoneyText(amount: Double?, currency: String?): String {
        if (amount == null) return "-"

        val formatter = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = if (amount % 1.0 != 0.0) 2 else 0
        }
        val currencyText = currency
            ?.takeIf { it.isNotEmpty() }
            ?.takeIf { it.uppercase(Locale.ROOT) != "CZK" } ?: "Kč"
        return "${formatter.format(amount)} $currencyText"
    }

    /**
     * Expects a plain yyyy-MM-dd value and returns null otherwise. The output is the Czech short
     * weekday, the day number and the month name, with the first letter made upper case.
     */
    private fun toDisplayDate(value: String): String? {
        val date = parseDate(value, "yyyy-MM-dd") ?: return null
        return SimpleDateFormat("EEE d. MMMM", LOCALE_CZ).format(date).replaceFirstChar {
            if (it.isLowerCase()) it.titlecase(LOCALE_CZ) else it.toString()
        }
    }

    /**
     * Tries each known pattern and prints the result as HH:mm. Values that match no pattern are
     * cut to their first 5 characters, and blank values give null.
     */
    private fun toDisplayTime(value: String?): String? {
        val normalizedValue = value?.trim()?.ifBlank { null } ?: return null

        DATE_TIME_PATTERNS.forEach { pattern ->
            parseDate(normalizedValue, pattern)?.let { date ->
                return SimpleDateFormat("HH:mm", LOCALE_CZ).format(date)
            }
        }

        return normalizedValue.take(5)
    }

    companion object {
        private const val TITLE = "Detail rezervace"
        private const val ARG_RESERVATION_ID = "ARG_RESERVATION_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val PAYMENT_DONE_HOST = "paymentdone"
        private const val RESERVATION_ID_QUERY = "reservation_id"
        private const val MISSING_RESERVATION_ID_MESSAGE = "Chybí ID rezervace."
        private const val LOAD_ERROR_MESSAGE = "Detail rezervace se nepodařilo načíst."
        /**
         * Czech locale used for parsing and for all number and date formats on this screen.
         */
        private val LOCALE_CZ = Locale("cs", "CZ")
        private val PAYABLE_STATES = setOf("pending", "pending_payment")
        /**
         * Order matters: SimpleDateFormat.parse may stop before the end of the text, so a shorter
         * pattern like "yyyy-MM-dd" would accept a full date-time and drop its time. The longer
         * patterns therefore come first.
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
        private val DAY_SHORT_LABELS = mapOf(
            Calendar.MONDAY to "po",
            Calendar.TUESDAY to "út",
            Calendar.WEDNESDAY to "st",
            Calendar.THURSDAY to "čt",
            Calendar.FRIDAY to "pá",
            Calendar.SATURDAY to "so",
            Calendar.SUNDAY to "ne"
        )

        /**
         * The arguments are read back in onCreate; organizationId may stay null.
         */
        fun newInstance(reservationId: String, organizationId: String? = null) = ReservationBookingDetailFragment().apply {
            arguments = bundleOf(
                ARG_RESERVATION_ID to reservationId,
                ARG_ORGANIZATION_ID to organizationId
            )
        }

        private fun sortTime(date: String?, time: String?): Long? = parseReservationDateTime(date, time)

        /**
         * Joins a date and a time as "date time", unless the time already contains "-", in which
         * case it is treated as a full date-time and parsed alone. Example: a yyyy-MM-dd date and
         * "10:00" match "yyyy-MM-dd HH:mm". Without a date, "10:00" matches "HH:mm" and falls on
         * the epoch day. A blank time gives null.
         */
        private fun parseReservationDateTime(date: String?, time: String?): Long? {
            val normalizedTime = time?.trim()?.ifBlank { null } ?: return null
            val value = if (!date.isNullOrBlank() && !normalizedTime.contains("-")) {
                "${date.trim()} $normalizedTime"
            } else {
                normalizedTime
            }

            DATE_TIME_PATTERNS.forEach { pattern ->
                parseDate(value, pattern)?.let { return it.time }
            }

            return null
        }

        /**
         * Strict parsing rejects out-of-range fields such as month 13. Any parse exception means
         * this pattern does not match, and the caller moves on to the next one.
         */
        private fun parseDate(value: String, pattern: String): Date? = try {
            SimpleDateFormat(pattern, LOCALE_CZ)
                .apply { isLenient = false }
                .parse(value)
        } catch (e: Exception) {
            null
        }
    }
}
