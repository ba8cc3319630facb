/*
 * Shows the confirmation screen for one reservation. The reservation id, the optional organization
 * id and the optional e-mail text arrive as fragment arguments and are read in onCreate. showData
 * then loads the reservation detail from ReservationRepository. A successful response becomes a
 * widget list in renderModel, where small helpers build the status, number, date, slot, duration
 * and price texts; a blank id or any unsuccessful response shows renderError instead. Server dates
 * and times are matched against an ordered list of patterns in the companion object and displayed
 * with Czech locale formatting.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.view.View
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationBooking
import cz.jalmevel.cityguide.model.ReservationBookingSlot
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationConfirmationCardWidget
import cz.jalmevel.cityguide.widget.ReservationConfirmationHeaderWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReservationConfirmationFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Set only from the arguments in onCreate, so these stay null before that and whenever the
     * fragment is created without arguments; a null reservationId sends showData straight to the
     * error view.
     */
    private var reservationId: String? = null
    private var organizationId: String? = null
    private var emailText: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The same TITLE is reused as the toolbar title in prepareNavigation and as the header
        // title in renderModel.
        sectionTitle = TITLE
        arguments?.let {
            reservationId = it.getString(ARG_RESERVATION_ID)
            organizationId = it.getString(ARG_ORGANIZATION_ID)
            emailText = it.getString(ARG_EMAIL_TEXT)
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle)
            handleBottomNavigation(false)
        }
    }

    override fun showData() {
        val reservationIdValue = reservationId

        // A missing or blank id never reaches the repository, and the loading indicator is never
        // shown on this path.
        if (reservationIdValue.isNullOrBlank()) {
            renderError()
            return
        }

        w.showLoading()

        ReservationRepository.reservationDetail(
            id = reservationIdValue,
            organizationId = organizationId
        ).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) return@observeOnceWhenFinished

            w.hideLoading()

            // Any status other than SUCCESS collapses this chain to null, as does a missing body
            // or reservation, so every such case ends in the error view.
            val reservation = res.data
                ?.takeIf { res.status == Status.SUCCESS }
                ?.body
                ?.reservation

            if (reservation == null) {
                renderError()
                return@observeOnceWhenFinished
            }

            renderModel(reservation)
        }
    }

    private fun renderModel(reservation: ReservationBooking) {
        // Without an adapter the method returns and nothing is rendered.
        val adapter = w.adapter ?: return

        adapter.updateDataUsingDiff(
            MyDynamicWidgetListModel().apply {
            add(
                ReservationConfirmationHeaderWidget().apply {
                    titleText = TITLE
                    subtitleText = buildSubtitle()
                }
            )

            add(
                ReservationConfirmationCardWidget().apply {
                    venueTitleText = reservation.reservationVenue?.name.orEmpty()
                    statusText = statusLabel(reservation)
                    numberText = reservationNumber(reservation)
                    dateText = dateLabel(reservation)
                    slotsText = slotsLabel(reservation)
                    priceText = priceLabel(reservation)
                }
            )

            add(
                SpaceWidget().apply {
                    heightPx = 24.dp
                }
            )

            add(
                W.basicButtonWidget().apply {
                    title = "Přidat do kalendáře"
                    iconUrl = "assets://kalendar"
                    tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                    textColor = appContext.getThemeColor(R.attr.gray_darker)
                    hideArrow = false
                    // The listener captures the reservation passed to this render, so the calendar
                    // event uses exactly the data shown on the card.
                    onClickListener = View.OnClickListener {
                        addToCalendar(reservation)
                    }
                }
            )

            add(
                SpaceWidget().apply {
                    heightPx = 24.dp
                }
            )

            add(
                primaryButton(
                    text = "Zobrazit v Mých rezervacích",
                    onClick = {
                        navigator?.navigate(ReservationMyListFragment.newInstance(organizationId))
                    }
                )
            )

            add(
                secondaryButton(
                    text = "Zpět na seznam prostor",
                    onClick = {
                        navigator?.navigate(ReservationListFragment())
                    }
                )
            )
            })
    }

    private fun renderError() {
        // Hides the indicator itself so that both the early blank-id path and the post-response
        // path can call it.
        w.hideLoading()
        val adapter = w.adapter ?: return

        // Replaces the list with updateData, whereas the success path uses updateDataUsingDiff.
        adapter.updateData(
            MyDynamicWidgetListModel().apply {
            add(
                W.baseTextWidget("Detail rezervace se nepodařilo načíst.").apply {
                    paddingTopPx = 32.dp
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                }
            )

            add(
                secondaryButton(
                    text = "Zpět na seznam prostor",
                    onClick = {
                        navigator?.navigate(ReservationListFragment())
                    }
                )
            )
        })
    }

    /**
     * Filled primary style. secondaryButton below uses the inverted colours and a larger bottom
     * padding.
     */
    private fun primaryButton(text: String, onClick: () -> Unit) = RoundedButtonWidget().apply {
        fillColor = appContext.getThemeColor(R.attr.colorPrimary)
        textColor = appContext.getETColor(R.color.white)
        heightPx = 50.dp
        widthPx = MATCH_PARENT
        roundRadiusPx = 30f.dp
        paddingBottomPx = 12.dp
        this.text = text
        onClickListener = View.OnClickListener { onClick() }
    }

    private fun secondaryButton(text: String, onClick: () -> Unit) = RoundedButtonWidget().apply {
        fillColor = appContext.getETColor(R.color.white)
        textColor = appContext.getThemeColor(R.attr.colorPrimary)
        heightPx = 50.dp
        widthPx = MATCH_PARENT
        roundRadiusPx = 30f.dp
        paddingBottomPx = 24.dp
        this.text = text
        onClickListener = View.OnClickListener { onClick() }
    }

    private fun buildSubtitle(): String {
        // A blank e-mail counts as absent. A present one is trimmed and inserted into the longer
        // of the two subtitle texts.
        val email = emailText?.takeIf { it.isNotBlank() }?.trim()
        return if (!email.isNullOrBlank()) {
            "Potvrzení bylo odesláno na $email. Detaily najdete v sekci Moje rezervace."
        } else {
            "Detaily najdete v sekci Moje rezervace."
        }
    }

    private fun addToCalendar(reservation: ReservationBooking) {
        // This action string is the platform's ACTION_INSERT. Combined with Events.CONTENT_URI, it
        // asks a calendar app for a prefilled new event.
        val calendarIntent = Intent("android.intent.action.INSERT").apply {
            data = CalendarContract.Events.CONTENT_URI
            putExtra(CalendarContract.Events.TITLE, reservation.reservationVenue?.name ?: "Rezervace potvrzena")
            putExtra(CalendarContract.Events.DESCRIPTION, reservation.note.orEmpty())
            // The begin time comes from dateFrom plus startAt. The extra is left out when the time
            // is missing or matches no pattern.
            parseReservationDateTime(reservation.dateFrom, reservation.startAt)
                ?.let { putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it) }
            // The end time pairs endAt with dateTo, falling back to dateFrom for a reservation
            // that has no end date.
            parseReservationDateTime(reservation.dateTo ?: reservation.dateFrom, reservation.endAt)
                ?.let { putExtra(CalendarContract.EXTRA_EVENT_END_TIME, it) }
        }

        IntentUtils.startSafe(requireContext(), calendarIntent)
    }

    private fun statusLabel(reservation: ReservationBooking): String {
        // The state is trimmed and lowercased, so " PAID " matches "paid", and both spellings of
        // each cancel variant map to the same label.
        return when (reservation.state?.trim()?.lowercase()) {
            "paid", "confirmed" -> "Potvrzeno"
            "pending", "pending_payment" -> "Čeká na platbu"
            "canceled", "cancelled",
            "canceled_by_user", "cancelled_by_user",
            "canceled_by_admin", "cancelled_by_admin" -> "Zrušeno"
            "preview", "pending_preview" -> "Rozpracováno"
            else -> reservation.payments?.firstOrNull()?.paymentStateText?.trim()
                ?.takeIf { it.isNotBlank() }
                ?: reservation.state?.trim()?.takeIf { it.isNotBlank() }
                ?: "Potvrzeno"
        }
    }

    private fun reservationNumber(reservation: ReservationBooking): String {
        // The first payment's order number wins. Otherwise the first 8 characters of the id are
        // uppercased, e.g. "abcdefgh1234" gives "ABCDEFGH". With neither, the result is an empty
        // string.
        return reservation.payments?.firstOrNull()?.orderNumber?.trim()?.takeIf { it.isNotBlank() }
            ?: reservation.id?.take(8)?.uppercase().orEmpty()
    }

    private fun dateLabel(reservation: ReservationBooking): String {
        val fromDate = reservation.dateFrom?.toDisplayDate()
        val toDate = reservation.dateTo?.toDisplayDate()
        return when {
            // A range is shown only when both dates parse and differ, so a single-day reservation
            // shows one date. An unparseable dateTo leaves just the from date, and a missing or
            // unparseable dateFrom gives "-" even when dateTo is valid.
            !fromDate.isNullOrBlank() && !toDate.isNullOrBlank() && fromDate != toDate -> {
                "$fromDate - $toDate"
            }
            !fromDate.isNullOrBlank() -> fromDate
            else -> "-"
        }
    }

    private fun slotsLabel(reservation: ReservationBooking): String {
        // A null slot list counts as 0 slots, and that part of the label is dropped.
        val slotCount = reservation.reservationSlots?.size ?: 0
        // The server's totalDurationMinutes is preferred. The sum over slots is computed only when
        // it is null.
        val duration = reservation.totalDurationMinutes ?: reservation.reservationSlots.durationMinutes()

        // For example, 3 slots and 90 minutes give "3 termíny · 1,5 h". No slots and no duration
        // give "-".
        return listOf(
            slotCount.takeIf { it > 0 }?.let { "$it ${slotWord(it)}" },
            duration?.toDurationText()
        ).filterNotNull().joinToString(" · ").ifBlank { "-" }
    }

    private fun priceLabel(reservation: ReservationBooking): String {
        // Amount and currency are resolved separately, each with its own fallback chain, so they
        // can come from different sources.
        val amount = reservation.price
            ?: reservation.subtotal
            ?: reservation.payments?.firstOrNull()?.amount
        val currency = reservation.currency
            ?: reservation.payments?.firstOrNull()?.currency
        return amount.toMoneyText(currency)
    }

    private fun List<ReservationBookingSlot>?.durationMinutes(): Int? {
        return this.orEmpty()
            .mapNotNull { slot ->
                val start = parseReservationDateTime(null, slot.startAt)
                val end = parseReservationDateTime(null, slot.endAt)
                if (start == null || end == null || end <= start) {
                    null
                } else {
                    ((end - start) / 60_000L).toInt()
                }
            }
            .sum()
            .takeIf { it > 0 }
    }

    /**
     * Picks one of three word forms: exactly 1, 2 to 4, and every other count, including 0 and
     * anything from 5 up.
     */
    private fun slotWord(count: Int): String {
        return when {
            count == 1 -> "termín"
            count in 2..4 -> "termíny"
            else -> "termínů"
        }
    }

    private fun Int.toDurationText(): String {
        // Durations under an hour are shown in minutes, e.g. 45 gives "45 min".
        if (this < 60) return "$this min"

        // At most one decimal is shown: 90 gives "1,5 h", 120 gives "2 h", and 100 (1.666…) rounds
        // to "1,7 h".
        val formatter = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            maximumFractionDigits = 1
        }
        return "${formatter.format(this / 60.0)} h"
    }

    private fun Double?.toMoneyText(currency: String?): String {
        // A null amount shows "-" whatever the currency.
        if (this == null) return "-"

        val formatter = NumberFormat.getNumberInstance(LOCALE_CZ).apply {
            minimumFractionDigits = 0
            // Decimals appear only for fractional amounts, up to two: 150.5 gives "150,5", while
            // 1200.0 prints with no decimals.
            maximumFractionDigits = if (this@toMoneyText % 1.0 != 0.0) 2 else 0
        }
        val upperCurrency = currency?.uppercase()
        val displayCurrency = when {
            // Null, empty or CZK in any letter case shows "Kč". Other codes are shown exactly as
            // passed, not uppercased, so "eur" stays "eur".
            upperCurrency.isNullOrEmpty() || upperCurrency == "CZK" -> "Kč"
            else -> currency
        }
        return "${formatter.format(this)} $displayCurrency"
    }

    private fun String.toDisplayDate(): String? {
        // DateFormat.parse(String) accepts a match that stops before the end of the text. A value
        // with a trailing time part therefore still yields its date, and only a value with no
        // valid leading date returns null.
        val date = parseDate(this, "yyyy-MM-dd") ?: return null

        return SimpleDateFormat("EEEE d. MMMM yyyy", LOCALE_CZ)
            .format(date)
            .replaceFirstChar { char -> if (char.isLowerCase()) char.titlecase(LOCALE_CZ) else char.toString() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_RESERVATION_ID = "ARG_RESERVATION_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val ARG_EMAIL_TEXT = "ARG_EMAIL_TEXT"
        private const val TITLE = "Rezervace potvrzena"

        private val LOCALE_CZ = Locale("cs", "CZ")

        /**
         * Patterns are tried in order and the first match wins. Because parsing may stop before
         * the end of the text, each longer pattern must come before its shorter prefix; otherwise
         * seconds or offsets would be silently dropped. A quoted 'Z' is matched as a literal
         * letter, not read as an offset.
         */
        private val DATE_TIME_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd'T'HH:mm",
            "HH:mm:ss",
            "HH:mm"
        )

        /**
         * Only reservationId is required. Omitted optional values are stored as null and read back
         * in onCreate.
         */
        fun newInstance(
            reservationId: String,
            organizationId: String? = null,
            emailText: String? = null
        ): ReservationConfirmationFragment {
            return ReservationConfirmationFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_RESERVATION_ID, reservationId)
                    putString(ARG_ORGANIZATION_ID, organizationId)
                    putString(ARG_EMAIL_TEXT, emailText)
                }
            }
        }

        private fun parseReservationDateTime(date: String?, time: String?): Long? {
            // A null or blank time gives null even when a date is available, so such a reservation
            // gets no calendar time.
            val rawValue = time?.trim()?.takeIf { it.isNotBlank() } ?: return null
            // A time without its own date part gets the reservation date prepended
            val value = if (!date.isNullOrBlank() && "-" !in rawValue) "${date.trim()} $rawValue" else rawValue

            // A value that already contains "-" is treated as carrying its own date and parsed
            // alone. For example, a date plus "14:30" becomes "<date> 14:30", which matches
            // "yyyy-MM-dd HH:mm".
            DATE_TIME_PATTERNS.forEach { pattern ->
                parseDate(value, pattern)?.let { parsed -> return parsed.time }
            }

            return null
        }

        private fun parseDate(value: String, pattern: String): Date? {
            return try {
                SimpleDateFormat(pattern, LOCALE_CZ).apply {
                    // Non-lenient parsing rejects out-of-range fields such as month 13 or hour 25
                    // instead of rolling them over.
                    isLenient = false
                }.parse(value)
            } catch (e: Exception) {
                // Any parse failure becomes null, so the caller moves on to the next pattern.
                null
            }
        }
    }
}
