/*
 * Shows a reservation summary built from dynamic list widgets: the picked slots and price passed
 * in as arguments, contact fields, an optional note, a terms checkbox and a confirm button.
 * onCreate reads the Bundle written by newInstance. showData validates the inputs, builds the
 * widgets once, renders the list and starts one-time loads of venue detail and current terms,
 * whose results are merged into the cached widgets. Confirming posts a reservation draft with a
 * redirect URL made from the payment scheme and host, then opens the returned payment URL in a
 * custom tab. paymentDone or a matching deep link in onIntent leads on to the confirmation screen,
 * and while the hold phase is preview a countdown banner sits above the list.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.IPaymentFragment
import cz.jalmevel.cityguide.model.ReservationCreateContactSnapshot
import cz.jalmevel.cityguide.model.ReservationCreateDraft
import cz.jalmevel.cityguide.model.ReservationCreateReq
import cz.jalmevel.cityguide.model.ReservationCreateRes
import cz.jalmevel.cityguide.model.ReservationCurrentTermsBody
import cz.jalmevel.cityguide.model.ReservationCurrentTermsRes
import cz.jalmevel.cityguide.model.ReservationPricePreviewSlotPick
import cz.jalmevel.cityguide.model.ReservationVenueDetail
import cz.jalmevel.cityguide.model.ReservationVenueDetailRes
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationSummaryDetailsWidget
import cz.jalmevel.cityguide.widget.ReservationSummaryNoteWidget
import cz.jalmevel.cityguide.widget.ReservationSummaryOverviewWidget
import cz.jalmevel.cityguide.widget.ReservationSummaryTermsWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.sp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Fragment state is the source of truth: widgets only mirror these fields through syncWidgets, and
 * each change callback writes back into them before the list is refreshed.
 */
class ReservationSummaryFragment : BaseDynamicWidgetFragmentV2(), IPaymentFragment {
    /**
     * Called when payment finishes; prefers the id returned by createReservation and falls back to
     * the preview id passed in the arguments.
     */
    override fun paymentDone() {
        navigateToConfirmation(paymentReservationId ?: reservationPreviewId)
    }

    /**
     * Required for anything to be shown or submitted; when it is null or blank, showData renders
     * only a message.
     */
    private var venueId: String? = null
    private var organizationId: String? = null
    /**
     * Fallback id for confirmation when neither the payment deep link nor the create response
     * supplied one.
     */
    private var reservationPreviewId: String? = null
    /**
     * Together with holdExpiresAt, decides whether the countdown banner is shown; only the phase
     * "preview" (any case) counts.
     */
    private var holdPhase: String? = null
    private var holdExpiresAt: String? = null
    /**
     * Rebuilt from four parallel argument lists in toSlotPicks; an empty list keeps the confirm
     * button disabled and blocks submission.
     */
    private var slotPicks: List<ReservationPricePreviewSlotPick> = emptyList()
    private var summaryDateText: String? = null
    private var summaryTimeText: String? = null
    private var summaryDurationText: String? = null
    private var priceTierText: String? = null
    private var totalPriceText: String? = null
    /**
     * The widgets are created once in ensureWidgets and reused, so renderModel's diff sees the
     * same instances and the typed input is kept.
     */
    private var overviewWidget: ReservationSummaryOverviewWidget? = null
    private var detailsWidget: ReservationSummaryDetailsWidget? = null
    private var noteWidget: ReservationSummaryNoteWidget? = null
    private var termsWidget: ReservationSummaryTermsWidget? = null
    private var confirmButtonWidget: RoundedButtonWidget? = null
    private var venueDetail: ReservationVenueDetail? = null
    private var currentTerms: ReservationCurrentTermsBody? = null
    /**
     * These flags make the venue and terms requests run once per fragment instance, even though
     * showData may run again.
     */
    private var venueRequested = false
    private var termsRequested = false
    /**
     * Guards against a second create request and keeps the confirm button disabled while one is in
     * flight.
     */
    private var isSubmittingPayment = false
    /**
     * The recycler's top padding before any countdown offset is added; captured on the first call
     * to updateRecyclerTopPadding.
     */
    private var recyclerOriginalPaddingTop: Int? = null
    private var holdCountdownContainer: View? = null
    private var holdCountdownTimeTextView: TextView? = null
    /**
     * The current countdown tick, kept so it can be removed before a new one starts or when the
     * view is destroyed.
     */
    private var holdCountdownRunnable: Runnable? = null
    /**
     * Reservation id returned by the create call; it outlives a failed later response because the
     * response handler falls back to the old value.
     */
    private var paymentReservationId: String? = null

    private var nameText: String = ""
    private var phoneText: String = ""
    private var emailText: String = ""
    private var noteText: String = ""

    /**
     * Null means the field is valid; these are recomputed on every edit, on showData and on
     * submit.
     */
    private var nameErrorText: String? = null
    private var phoneErrorText: String? = null
    private var emailErrorText: String? = null
    /**
     * Set only by a submit attempt while terms are unchecked, and cleared as soon as the checkbox
     * changes.
     */
    var showTermsError: Boolean = false
    var termsAccepted: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = getString(R.string.reservation_summary_title)
        // Without arguments, all fields stay null or empty and showData falls through to the
        // missing-venue message.
        arguments?.let {
            venueId = it.getString(ARG_VENUE_ID)
            organizationId = it.getString(ARG_ORGANIZATION_ID)
            reservationPreviewId = it.getString(ARG_RESERVATION_PREVIEW_ID)
            holdPhase = it.getString(ARG_HOLD_PHASE)
            holdExpiresAt = it.getString(ARG_HOLD_EXPIRES_AT)
            // Read before the text fields; see toSlotPicks for how mismatched list lengths are
            // trimmed.
            slotPicks = it.toSlotPicks()
            summaryDateText = it.getString(ARG_SUMMARY_DATE_TEXT)
            summaryTimeText = it.getString(ARG_SUMMARY_TIME_TEXT)
            summaryDurationText = it.getString(ARG_SUMMARY_DURATION_TEXT)
            priceTierText = it.getString(ARG_PRICE_TIER_TEXT)
            totalPriceText = it.getString(ARG_TOTAL_PRICE_TEXT)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Adds the banner view as soon as the coordinator layout exists; whether it is shown is
        // decided later, in updateHoldCountdown.
        addHoldCountdown()
    }

    override fun onDestroyView() {
        // Stops the per-second tick so it no longer posts to, or updates, views that are being
        // destroyed.
        holdCountdownRunnable?.let { runnable ->
            holdCountdownTimeTextView?.removeCallbacks(runnable)
        }
        holdCountdownRunnable = null

        // The banner is added straight to the coordinator rather than through the adapter, so it
        // has to be detached by hand here.
        holdCountdownContainer?.let { container ->
            (container.parent as? ViewGroup)?.removeView(container)
        }
        holdCountdownContainer = null
        holdCountdownTimeTextView = null

        super.onDestroyView()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.let {
            it.showToolbar(title = sectionTitle, showBack = true)
            it.handleBottomNavigation(false)
        }
    }

    /**
     * Resets the submit state first, so the button and loading overlay are correct even when the
     * id turns out to be blank and no navigation happens.
     */
    private fun navigateToConfirmation(currentReservationId: String?) {
        isSubmittingPayment = false
        w.hideLoading()
        updateConfirmButtonState()

        // Example: " 42 " becomes "42"; null, "" or "  " leave the user on this screen.
        val finalReservationId = currentReservationId?.trim()?.takeIf { it.isNotBlank() } ?: return

        // The contact email is passed on, so the confirmation screen receives the address as it
        // was typed, untrimmed.
        navigator?.navigate(
            ReservationConfirmationFragment.newInstance(
                reservationId = finalReservationId,
                organizationId = organizationId,
                emailText = emailText
            )
        )
    }

    override fun onIntent(intent: Intent?) {
        super.onIntent(intent)
        // Accepts only a VIEW intent whose scheme and host equal those built in
        // buildPaymentRedirectUrl; any other intent is ignored.
        if (intent?.action != Intent.ACTION_VIEW ||
            intent?.data?.scheme != getString(R.string.payment_scheme) ||
            intent?.data?.host != PAYMENT_DONE_HOST
        ) return

        // Id order: the reservation_id query parameter, then the id from the create response, then
        // the preview id.
        navigateToConfirmation(
            currentReservationId = intent?.data?.getQueryParameter(RESERVATION_ID_QUERY)
                ?: paymentReservationId
                ?: reservationPreviewId
        )
    }

    override fun showData() {
        val currentVenueId = venueId
        // Without a venue there is nothing to load or submit, so a single centred text replaces
        // the whole list and no request is made.
        if (currentVenueId.isNullOrBlank()) {
            w.hideLoading()
            w.adapter?.run {
                val myList = MyDynamicWidgetListModel()
                myList.add(
                    W.baseTextWidget(getString(R.string.reservation_summary_missing_venue)).apply {
                        paddingTopPx = 24.dp
                        gravity = Gravity.CENTER
                    }
                )
                updateData(myList)
            }
            return
        }

        // Validation runs before the first render, so empty fields already show their required
        // messages when the screen first appears.
        nameErrorText = validateNameText(nameText)
        phoneErrorText = validatePhoneText(phoneText)
        emailErrorText = validateEmailText(emailText)

        ensureWidgets()
        renderModel()
        w.hideLoading()

        // The flag is set before the request starts, so a repeated showData while it is pending
        // does not start a second one.
        if (!venueRequested) {
            venueRequested = true
            loadVenueDetail(currentVenueId)
        }

        if (!termsRequested) {
            termsRequested = true
            loadCurrentTerms(currentVenueId)
        }
    }

    /**
     * Each widget is built only when missing; later renders reuse it and only sync its values.
     */
    private fun ensureWidgets() {
        if (overviewWidget == null) {
            overviewWidget = ReservationSummaryOverviewWidget().apply {
                venueTitleText = getString(R.string.reservation_summary_loading_venue)
                venueSubtitleText = ""
                dateText = summaryDateText.orEmpty()
                timeText = summaryTimeText.orEmpty()
                durationText = summaryDurationText.orEmpty()
                rateText = priceTierText
                this.totalPriceText = totalPriceText
            }
        }

        if (detailsWidget == null) {
            detailsWidget = ReservationSummaryDetailsWidget().apply {
                nameText = this@ReservationSummaryFragment.nameText
                phoneText = this@ReservationSummaryFragment.phoneText
                emailText = this@ReservationSummaryFragment.emailText
                // Each contact edit stores the text, revalidates that single field, re-evaluates
                // the confirm button and posts a refresh of the details widget.
                onNameChanged = {
                    this@ReservationSummaryFragment.nameText = it
                    nameErrorText = validateNameText(it)
                    updateConfirmButtonState()
                    refreshDetailsWidget()
                }
                onPhoneChanged = {
                    this@ReservationSummaryFragment.phoneText = it
                    phoneErrorText = validatePhoneText(it)
                    updateConfirmButtonState()
                    refreshDetailsWidget()
                }
                onEmailChanged = {
                    this@ReservationSummaryFragment.emailText = it
                    emailErrorText = validateEmailText(it)
                    updateConfirmButtonState()
                    refreshDetailsWidget()
                }
            }
        }

        if (noteWidget == null) {
            noteWidget = ReservationSummaryNoteWidget().apply {
                noteText = this@ReservationSummaryFragment.noteText
                // The note is optional and never validated; it is only stored for the request.
                onNoteChanged = {
                    this@ReservationSummaryFragment.noteText = it
                }
            }
        }

        if (termsWidget == null) {
            termsWidget = ReservationSummaryTermsWidget().apply {
                termsText = buildTermsAgreementText()
                checked = termsAccepted
                showError = showTermsError
                // Any change of the checkbox clears the terms error shown by a failed submit, both
                // in the fragment and on the widget itself.
                onCheckedChanged = { isChecked ->
                    termsAccepted = isChecked
                    showTermsError = false
                    showError = false
                    updateConfirmButtonState()
                    w.adapter?.updateWidget(this)
                }
                // Tapping the card sets the opposite of the fragment's accepted state on the
                // widget; the fragment state changes only through onCheckedChanged.
                onCardClicked = {
                    checked = !termsAccepted
                }
            }
        }

        if (confirmButtonWidget == null) {
            confirmButtonWidget = RoundedButtonWidget().apply {
                fillColor = appContext.getThemeColor(R.attr.colorPrimary)
                textColor = appContext.getETColor(R.color.white)
                heightPx = 50.dp
                widthPx = -1
                roundRadiusPx = 30f.dp
                paddingBottomPx = 24.dp
                // Starts disabled; updateConfirmButtonState enables it once terms, the term id,
                // slot picks and all three contact fields are valid.
                isEnable = false
                text = getString(R.string.reservation_summary_confirm)
                onClickListener = View.OnClickListener {
                    submitReservation()
                }
            }
        }
    }

    /**
     * Widgets are synced first, so the diff compares instances that already hold current state;
     * the countdown and button state are refreshed after the list is set.
     */
    private fun renderModel() {
        syncWidgets()
        w.adapter?.updateDataUsingDiff(
            MyDynamicWidgetListModel().apply {
                // List order: reservation header and overview, details header and fields, note
                // header and field, a spacer, terms, a spacer, then the button.
                add(sectionHeaderWidget(getString(R.string.reservation_summary_section_reservation)))

                overviewWidget?.let(::add)

                add(sectionHeaderWidget(getString(R.string.reservation_summary_section_details), topPaddingDp = 24))
                detailsWidget?.let(::add)

                add(sectionHeaderWidget(getString(R.string.reservation_summary_section_note), topPaddingDp = 24))
                noteWidget?.let(::add)

                add(SpaceWidget().apply {
                    heightPx = 24.dp
                })

                termsWidget?.let(::add)

                add(SpaceWidget().apply {
                    heightPx = 16.dp
                })

                confirmButtonWidget?.let(::add)
            }
        )
        updateHoldCountdown()
        updateConfirmButtonState()
    }

    /**
     * Copies fragment state into each cached widget without notifying the adapter; callers decide
     * which widgets to update afterwards.
     */
    private fun syncWidgets() {
        overviewWidget?.run {
            // If the venue request failed or is still pending, the title keeps the loading text.
            venueTitleText = venueDetail?.name ?: getString(R.string.reservation_summary_loading_venue)
            venueSubtitleText = buildVenueSubtitle(venueDetail)
            dateText = summaryDateText.orEmpty()
            timeText = summaryTimeText.orEmpty()
            durationText = summaryDurationText.orEmpty()
            rateText = priceTierText
            totalPriceText = this@ReservationSummaryFragment.totalPriceText
        }

        detailsWidget?.run {
            nameText = this@ReservationSummaryFragment.nameText
            phoneText = this@ReservationSummaryFragment.phoneText
            emailText = this@ReservationSummaryFragment.emailText
            nameErrorText = this@ReservationSummaryFragment.nameErrorText
            phoneErrorText = this@ReservationSummaryFragment.phoneErrorText
            emailErrorText = this@ReservationSummaryFragment.emailErrorText
        }

        noteWidget?.noteText = noteText

        termsWidget?.run {
            checked = termsAccepted
            showError = showTermsError
            termsText = buildTermsAgreementText()
        }
    }

    private fun sectionHeaderWidget(text: String, topPaddingDp: Int = 0): TextWidget {
        // Headers are upper-cased with Locale.ROOT, so the result does not depend on the device
        // language.
        val headerText = text.uppercase(Locale.ROOT)
        return TextWidget().apply {
            this.text = headerText
            textColor = appContext.getETColor(R.color.gray_darker)
            textSize = 13f.sp
            paddingTopPx = topPaddingDp.dp
            paddingBottomPx = 12.dp
            paddingLeftPx = 16.dp
            paddingRightPx = 16.dp
        }
    }

    private fun loadVenueDetail(currentVenueId: String) {
        // Finished responses only; on failure the data cast yields null, venueDetail stays null
        // and the overview keeps its loading title.
        ReservationRepository.reservationVenueDetail(currentVenueId).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) {
                return@observeOnceWhenFinished
            }

            venueDetail = (res.data as? ReservationVenueDetailRes)?.body?.reservationVenue
            // Only the overview shows venue data, so only that widget is updated rather than the
            // whole list.
            overviewWidget?.let { widget ->
                syncWidgets()
                w.adapter?.updateWidget(widget)
            }
        }
    }

    private fun loadCurrentTerms(currentVenueId: String) {
        ReservationRepository.reservationCurrentTerms(currentVenueId).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) {
                return@observeOnceWhenFinished
            }

            // A failed load leaves currentTerms null, which keeps the confirm button disabled and
            // makes the terms dialog show its unavailable toast.
            currentTerms = (res.data as? ReservationCurrentTermsRes)?.body
            updateConfirmButtonState()

            termsWidget?.let { widget ->
                widget.termsText = buildTermsAgreementText()
                w.adapter?.updateWidget(widget)
            }
        }
    }

    /**
     * Validators are called directly instead of reading the stored error texts, so the result does
     * not depend on when those were last set.
     */
    fun updateConfirmButtonState() {
        // Example: terms checked, term id present, one slot pick, name "A", phone "777123456" (9
        // digits) and a valid email enable the button, unless a request is running.
        val shouldEnable = !isSubmittingPayment &&
            termsAccepted &&
            !currentTerms?.id.isNullOrBlank() &&
            slotPicks.isNotEmpty() &&
            validateNameText(nameText).isNullOrBlank() &&
            validatePhoneText(phoneText).isNullOrBlank() &&
            validateEmailText(emailText).isNullOrBlank()

        // The adapter is touched only when the enabled state actually flips, which avoids
        // rebinding the button on every keystroke.
        confirmButtonWidget?.let { widget ->
            if (widget.isEnable != shouldEnable) {
                widget.isEnable = shouldEnable
                refreshConfirmButtonWidget()
            }
        }
    }

    private fun refreshDetailsWidget() {
        val widget = detailsWidget ?: return
        // Posting defers the rebind until the current event, such as a text change in the bound
        // view, has finished; the guard skips it if the fragment has lost its view by then.
        w.recyclerView?.post {
            if (!isAdded || view == null) {
                return@post
            }

            w.adapter?.updateWidget(widget)
        }
    }

    private fun refreshConfirmButtonWidget() {
        val widget = confirmButtonWidget ?: return
        w.recyclerView?.post {
            if (!isAdded || view == null) {
                return@post
            }

            w.adapter?.updateWidget(widget)
        }
    }

    /**
     * Every check runs before returning, so all invalid fields and the terms error become visible
     * at once rather than one by one.
     */
    private fun submitReservation() {
        var hasErrors = false

        nameErrorText = validateNameText(nameText)
        if (!nameErrorText.isNullOrBlank()) {
            hasErrors = true
        }

        phoneErrorText = validatePhoneText(phoneText)
        if (!phoneErrorText.isNullOrBlank()) {
            hasErrors = true
        }

        emailErrorText = validateEmailText(emailText)
        if (!emailErrorText.isNullOrBlank()) {
            hasErrors = true
        }

        showTermsError = !termsAccepted
        if (showTermsError) {
            hasErrors = true
        }

        // Widgets are updated even when everything is valid, which clears errors shown by an
        // earlier attempt.
        syncWidgets()
        detailsWidget?.let {
            w.adapter?.updateWidget(it)
        }
        termsWidget?.let {
            w.adapter?.updateWidget(it)
        }

        if (hasErrors) {
            return
        }

        val currentVenueId = venueId
        val currentTermId = currentTerms?.id

        // These are also conditions for enabling the button, so this branch is reached only if the
        // state changed after the button was enabled.
        if (
            currentVenueId.isNullOrBlank() ||
            currentTermId.isNullOrBlank() ||
            slotPicks.isEmpty()
        ) {
            Toast.makeText(requireContext(), MISSING_RESERVATION_ID_MESSAGE, Toast.LENGTH_SHORT).show()
            return
        }

        createReservation(currentVenueId, currentTermId)
    }

    /**
     * The flag check comes first, so a second tap during a pending request does nothing.
     */
    private fun createReservation(
        currentVenueId: String,
        currentTermId: String,
    ) {
        if (isSubmittingPayment) {
            return
        }

        // The button is disabled and the loading overlay shown before the request is sent.
        isSubmittingPayment = true
        updateConfirmButtonState()
        w.showLoading()

        // The contact fields are trimmed; a blank note is sent as null, and the terms acceptance
        // time is taken at submit time.
        ReservationRepository.createReservation(
            organizationId = organizationId,
            body = ReservationCreateReq(
                reservation = ReservationCreateDraft(
                    reservationVenueId = currentVenueId,
                    reservationTermId = currentTermId,
                    slotPicks = slotPicks,
                    contactSnapshot = ReservationCreateContactSnapshot(
                        name = nameText.trim(),
                        email = emailText.trim(),
                        phone = phoneText.trim(),
                    ),
                    termsAcceptedAt = currentIsoDateTime(),
                    note = noteText.trim().takeIf { it.isNotBlank() },
                ),
                redirectUrl = buildPaymentRedirectUrl(),
            )
        ).observeOnceWhenFinished(viewLifecycleOwner) { res ->
            if (res.status == Status.LOADING) {
                return@observeOnceWhenFinished
            }

            // Submit state is reset for any finished response, so a failure leaves the button
            // usable for another try.
            isSubmittingPayment = false
            w.hideLoading()
            updateConfirmButtonState()

            // A success without a URL, or with a blank one, is treated like a failure and shows
            // the error toast.
            val redirectUrl = if (res.status == Status.SUCCESS) {
                // The new id replaces the stored one only when the response carries it; otherwise
                // the previous value stays.
                paymentReservationId = (res.data as? ReservationCreateRes)?.body?.reservation?.id
                    ?: paymentReservationId
                (res.data as? ReservationCreateRes)?.body?.url
                    ?.takeIf { it.isNotBlank() }
            } else {
                null
            }

            // On success, the reservation detail screen is opened first, then the payment page is
            // launched in a custom tab; returning via the redirect reaches onIntent.
            if (redirectUrl != null) {
                val context = requireContext()
                val reservationIdToOpen = paymentReservationId
                if (!reservationIdToOpen.isNullOrBlank()) {
                    navigator?.navigateToReservationDetailFromReservationRoot(
                        reservationId = reservationIdToOpen,
                        organizationId = organizationId
                    )
                }
                CustomTabsIntent.Builder()
                    .build()
                    .launchUrl(context, Uri.parse(redirectUrl))
            } else {
                Toast.makeText(requireContext(), PAYMENT_CREATE_ERROR_MESSAGE, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds "<payment scheme>://paymentdone" with no path or query; onIntent matches the same
     * scheme and host.
     */
    private fun buildPaymentRedirectUrl(): String {
        return Uri.Builder()
            .scheme(getString(R.string.payment_scheme))
            .authority(PAYMENT_DONE_HOST)
            .build()
            .toString()
    }

    /**
     * Local time with its zone offset, for example "+01:00", or "Z" when the device runs in UTC.
     */
    private fun currentIsoDateTime(): String {
        return SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(Date())
    }

    /**
     * Returns null, meaning no banner, when there are no picks, the phase is not preview (a null
     * phase also fails the check), the expiry is missing or unparseable, or it has already passed.
     */
    private fun activeHoldExpiresAtMillis(): Long? {
        if (slotPicks.isEmpty()) {
            return null
        }

        if (!holdPhase.equals(HOLD_PHASE_PREVIEW, ignoreCase = true)) {
            return null
        }

        val expiresAt = holdExpiresAt ?: return null
        val expiresAtMillis = parseApiDateTimeMillis(expiresAt) ?: return null
        return expiresAtMillis.takeIf { it > System.currentTimeMillis() }
    }

    /**
     * Safe to call repeatedly: it returns early when there is no coordinator yet or the banner is
     * already attached to it.
     */
    private fun addHoldCountdown() {
        val rootView = view?.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout) ?: return
        if (holdCountdownContainer?.parent === rootView) {
            return
        }

        // Inflated without attaching, so the coordinator layout params below decide the width and
        // top placement.
        holdCountdownContainer = LayoutInflater.from(context).inflate(
            R.layout.widget_reservation_hold_countdown,
            rootView,
            false,
        )
        holdCountdownTimeTextView = holdCountdownContainer
            ?.findViewById(R.id.reservationHoldCountdownTimeTextView)
        holdCountdownContainer
            ?.findViewById<ImageView>(R.id.reservationHoldCountdownIconImageView)
            ?.setImageDrawable(
                requireContext().getETDrawable(R.drawable.icon_reservation_countdown_00,
                    requireContext().getETColor(R.color.reservation_hold_countdown_accent)
                )
            )
        // Hidden and not focusable until updateHoldCountdown finds an active hold.
        holdCountdownContainer?.visibility = View.GONE
        holdCountdownContainer?.isFocusable = false
        holdCountdownContainer?.isFocusableInTouchMode = false

        rootView.addView(
            holdCountdownContainer,
            CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                gravity = Gravity.TOP
            }
        )
    }

    /**
     * Called on every render; it re-attaches the banner if needed and replaces any running tick
     * with a fresh one.
     */
    private fun updateHoldCountdown() {
        addHoldCountdown()

        val expiresAtMillis = activeHoldExpiresAtMillis()
        val container = holdCountdownContainer
        val timeTextView = holdCountdownTimeTextView

        // The old tick is removed first, so repeated renders never leave two loops updating the
        // same text.
        holdCountdownRunnable?.let { runnable ->
            timeTextView?.removeCallbacks(runnable)
        }
        holdCountdownRunnable = null

        if (expiresAtMillis == null || container == null || timeTextView == null) {
            container?.visibility = View.GONE
            updateRecyclerTopPadding(null)
            return
        }

        // bringToFront keeps the banner drawn above the list; its height is only known after
        // layout, hence the posted padding update.
        container.visibility = View.VISIBLE
        container.bringToFront()
        container.post {
            updateRecyclerTopPadding(container.height)
        }

        // Each run recomputes the time left from the clock rather than counting down, so a delayed
        // tick still shows the correct value.
        holdCountdownRunnable = object : Runnable {
            override fun run() {
                val remainingMs = expiresAtMillis - System.currentTimeMillis()
                // At expiry the banner hides, the list padding goes back to its original value and
                // the loop stops by not posting again.
                if (remainingMs <= 0L) {
                    container.visibility = View.GONE
                    updateRecyclerTopPadding(null)
                    timeTextView.text = "--:--"
                    return
                }

                timeTextView.text = remainingMs.toCountdownText()
                timeTextView.postDelayed(this, ONE_SECOND_MS)
            }
        }
        // The first run happens immediately, so the text is filled in without waiting one second.
        holdCountdownRunnable?.run()
    }

    /**
     * The offset is always added to the padding captured on the first call, so repeated calls do
     * not stack up. Example: original 8 px and banner 120 px give 128; null restores 8.
     */
    fun updateRecyclerTopPadding(countdownHeight: Int?) {
        val recycler = w.recyclerView ?: return
        val originalPaddingTop = recyclerOriginalPaddingTop ?: recycler.paddingTop.also {
            recyclerOriginalPaddingTop = it
        }

        // With clipping off, items scroll through the padded area instead of being cut at its
        // edge.
        recycler.clipToPadding = false
        recycler.setPadding(
            recycler.paddingLeft,
            originalPaddingTop + (countdownHeight ?: 0),
            recycler.paddingRight,
            recycler.paddingBottom,
        )
    }

    private fun validateNameText(value: String): String? {
        return if (value.trim().isBlank()) {
            getString(R.string.reservation_summary_name_required)
        } else {
            null
        }
    }

    /**
     * Only digits are counted, so spaces, "+" and dashes are allowed. Example: "+420 123 456" has
     * 9 digits and passes, while "12 34" has 4 and fails.
     */
    private fun validatePhoneText(value: String): String? {
        val trimmedValue = value.trim()
        val digitsCount = trimmedValue.count { it.isDigit() }
        return when {
            trimmedValue.isBlank() -> PHONE_REQUIRED_MESSAGE
            digitsCount !in 7..15 -> getString(R.string.invalid_phone_number)
            else -> null
        }
    }

    /**
     * Uses the platform email pattern on the trimmed text; a blank value gets the required message
     * instead of the invalid one.
     */
    private fun validateEmailText(value: String): String? {
        val trimmedValue = value.trim()
        return when {
            trimmedValue.isBlank() -> EMAIL_REQUIRED_MESSAGE
            !Patterns.EMAIL_ADDRESS.matcher(trimmedValue).matches() -> getString(R.string.invalid_email)
            else -> null
        }
    }

    /**
     * Only the terms label inside the sentence becomes clickable; the rest stays plain text.
     */
    private fun buildTermsAgreementText(): CharSequence {
        val fullText = getString(R.string.reservation_summary_terms_text)
        val termsLabel = getString(R.string.reservation_summary_terms_link_terms)

        return SpannableStringBuilder(fullText).apply {
            applyClickableSpan(
                builder = this,
                fullText = fullText,
                linkText = termsLabel,
            )
        }
    }

    private fun applyClickableSpan(
        builder: SpannableStringBuilder,
        fullText: String,
        linkText: String
    ) {
        // Only the first occurrence is linked; if the label is missing from the sentence, the text
        // stays without a link.
        val startIndex = fullText.indexOf(linkText)
        if (startIndex < 0) {
            return
        }

        builder.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showTermsDialog()
                }

                // The link is drawn in the primary colour with no underline, replacing the default
                // link styling.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = ContextCompat.getColor(
                        requireContext(),
                        R.color.primaryEtColor
                    )
                    ds.isUnderlineText = false
                }
            },
            startIndex,
            startIndex + linkText.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    /**
     * Terms content is treated as HTML; blank or missing content, including a failed load, shows a
     * toast instead of the dialog.
     */
    private fun showTermsDialog() {
        val content = currentTerms?.content?.trim()?.takeIf { it.isNotBlank() }
        if (content.isNullOrBlank()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.reservation_summary_terms_unavailable),
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // 24 dp converted to pixels by hand and used on all four sides of the text.
        val horizontalPadding = (24 * resources.displayMetrics.density).toInt()
        val contentView = TextView(requireContext()).apply {
            text = content.toHtmlSpanned()
            setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
            textSize = 16f
            setPadding(horizontalPadding, horizontalPadding, horizontalPadding, horizontalPadding)
        }

        AlertDialog.Builder(requireContext())
            .setTitle(R.string.reservation_summary_terms_dialog_title)
            .setView(contentView)
            .setPositiveButton(R.string.ok, null)
            .show()
    }

    /**
     * Joins the type label and the trimmed place with " · ", leaving out whichever is missing.
     * Example: sports with place "Centrum" gives "<sports label> · Centrum"; with neither, the
     * result is "".
     */
    private fun buildVenueSubtitle(venue: ReservationVenueDetail?): String {
        val venueTypeLabel = venue?.venueType.typeLabel()
        val venuePlaceLabel = venue?.location?.place
            ?.trim()
            ?.takeIf { it.isNotBlank() }

        return listOfNotNull(
            venueTypeLabel,
            venuePlaceLabel,
        ).joinToString(" · ")
    }

    /**
     * UNKNOWN and null both give no label, so the subtitle shows only the place.
     */
    private fun ReservationVenueType?.typeLabel(): String? {
        return when (this) {
            ReservationVenueType.SPORTS -> getString(R.string.reservation_summary_venue_type_sports)
            ReservationVenueType.CULTURAL -> getString(R.string.reservation_summary_venue_type_cultural)
            ReservationVenueType.UNKNOWN,
            null -> null
        }
    }

    /**
     * The flagged overload, available from API 24, uses compact mode; older versions fall back to
     * the deprecated single-argument call.
     */
    private fun String.toHtmlSpanned(): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(this, Html.FROM_HTML_MODE_COMPACT)
        } else {
            @Suppress("DEPRECATION")
            Html.fromHtml(this)
        }
    }

    /**
     * Patterns are tried in order with strict parsing; the first one that parses wins, and null
     * means none matched.
     */
    private fun parseApiDateTimeMillis(value: String): Long? {
        for (pattern in API_DATE_TIME_PATTERNS) {
            try {
                val formatter = SimpleDateFormat(pattern, Locale.US).apply {
                    isLenient = false
                }
                formatter.parse(value)?.let { return it.time }
            } catch (_: Exception) {
                // try the next pattern
            }
        }

        return null
    }

    /**
     * Rounds up to whole seconds, so the last partial second still shows as "00:01". Example:
     * 61001 ms becomes 62 s and "01:02"; 3600000 ms becomes "1:00:00".
     */
    internal fun Long.toCountdownText(): String {
        val totalSeconds = (this + 999L) / 1000L
        val hours = totalSeconds / SECONDS_IN_HOUR
        val minutes = (totalSeconds % SECONDS_IN_HOUR) / SECONDS_IN_MINUTE
        val seconds = totalSeconds % SECONDS_IN_MINUTE

        return if (hours > 0L) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }

    /**
     * Example: three dates, three starts and two ends give two picks; a guid list that is shorter
     * or holds "" yields a null guid.
     */
    private fun Bundle.toSlotPicks(): List<ReservationPricePreviewSlotPick> {
        val guids = getStringArrayList(ARG_SLOT_PICK_GUIDS).orEmpty()
        val dates = getStringArrayList(ARG_SLOT_PICK_DATES).orEmpty()
        val startAtValues = getStringArrayList(ARG_SLOT_PICK_STARTS).orEmpty()
        val endAtValues = getStringArrayList(ARG_SLOT_PICK_ENDS).orEmpty()
        val count = minOf(dates.size, startAtValues.size, endAtValues.size)

        return List(count) { index ->
            ReservationPricePreviewSlotPick(
                guid = guids.getOrNull(index)?.takeIf { it.isNotBlank() },
                date = dates[index],
                startAt = startAtValues[index],
                endAt = endAtValues[index],
            )
        }
    }

    /**
     * Keys for the Bundle written by newInstance and read back in onCreate and toSlotPicks.
     */
    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"
        private const val ARG_ORGANIZATION_ID = "ARG_ORGANIZATION_ID"
        private const val ARG_RESERVATION_PREVIEW_ID = "ARG_RESERVATION_PREVIEW_ID"
        private const val ARG_HOLD_PHASE = "ARG_HOLD_PHASE"
        private const val ARG_HOLD_EXPIRES_AT = "ARG_HOLD_EXPIRES_AT"
        private const val ARG_SLOT_PICK_GUIDS = "ARG_SLOT_PICK_GUIDS"
        private const val ARG_SLOT_PICK_DATES = "ARG_SLOT_PICK_DATES"
        private const val ARG_SLOT_PICK_STARTS = "ARG_SLOT_PICK_STARTS"
        private const val ARG_SLOT_PICK_ENDS = "ARG_SLOT_PICK_ENDS"
        private const val ARG_SUMMARY_DATE_TEXT = "ARG_SUMMARY_DATE_TEXT"
        private const val ARG_SUMMARY_TIME_TEXT = "ARG_SUMMARY_TIME_TEXT"
        private const val ARG_SUMMARY_DURATION_TEXT = "ARG_SUMMARY_DURATION_TEXT"
        private const val ARG_PRICE_TIER_TEXT = "ARG_PRICE_TIER_TEXT"
        private const val ARG_TOTAL_PRICE_TEXT = "ARG_TOTAL_PRICE_TEXT"
        private const val HOLD_PHASE_PREVIEW = "preview"
        private const val RESERVATION_ID_QUERY = "reservation_id"
        private const val PAYMENT_DONE_HOST = "paymentdone"
        private const val ONE_SECOND_MS = 1000L
        private const val SECONDS_IN_MINUTE = 60L
        private const val SECONDS_IN_HOUR = 3600L
        /**
         * Fractional seconds are tried before whole seconds, and zone-offset forms before the
         * literal Z forms.
         */
        private val API_DATE_TIME_PATTERNS = listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
        )
        private const val MISSING_RESERVATION_ID_MESSAGE = "Nepodařilo se zahájit platbu."
        private const val PHONE_REQUIRED_MESSAGE = "Doplnte telefon."
        private const val EMAIL_REQUIRED_MESSAGE = "Doplnte e-mail."
        private const val PAYMENT_CREATE_ERROR_MESSAGE = "Nepodařilo se vytvořit platbu."

        @Suppress("LongParameterList")
        fun newInstance(
            venueId: String,
            organizationId: String? = null,
            reservationPreviewId: String? = null,
            holdPhase: String? = null,
            holdExpiresAt: String? = null,
            slotPicks: List<ReservationPricePreviewSlotPick>,
            summaryDateText: String,
            summaryTimeText: String,
            summaryDurationText: String,
            priceTierText: String?,
            totalPriceText: String?,
        ): ReservationSummaryFragment = ReservationSummaryFragment().apply {
            // Slot picks are flattened into four parallel string lists, with null fields stored as
            // ""; on the way back only an empty guid turns into null again.
            arguments = Bundle().apply {
                putString(ARG_VENUE_ID, venueId)
                putString(ARG_ORGANIZATION_ID, organizationId)
                putString(ARG_RESERVATION_PREVIEW_ID, reservationPreviewId)
                putString(ARG_HOLD_PHASE, holdPhase)
                putString(ARG_HOLD_EXPIRES_AT, holdExpiresAt)
                putStringArrayList(ARG_SLOT_PICK_GUIDS, ArrayList(slotPicks.map { it.guid.orEmpty() }))
                putStringArrayList(ARG_SLOT_PICK_DATES, ArrayList(slotPicks.map { it.date.orEmpty() }))
                putStringArrayList(ARG_SLOT_PICK_STARTS, ArrayList(slotPicks.map { it.startAt.orEmpty() }))
                putStringArrayList(ARG_SLOT_PICK_ENDS, ArrayList(slotPicks.map { it.endAt.orEmpty() }))
                putString(ARG_SUMMARY_DATE_TEXT, summaryDateText)
                putString(ARG_SUMMARY_TIME_TEXT, summaryTimeText)
                putString(ARG_SUMMARY_DURATION_TEXT, summaryDurationText)
                putString(ARG_PRICE_TIER_TEXT, priceTierText)
                putString(ARG_TOTAL_PRICE_TEXT, totalPriceText)
            }
        }
    }

}
