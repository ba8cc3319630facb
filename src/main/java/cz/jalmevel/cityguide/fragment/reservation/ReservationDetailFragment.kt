/*
 * Shows one reservable venue's details as a scrolling widget list, with a floating booking button
 * that opens the reservation calendar. showData works as a small state machine. When the
 * organization picker applies and the organization list is still unknown, it loads organizations
 * first. It then loads the venue detail for the selected organization and caches the response in
 * detailBody, so later calls only re-render. renderModel turns the cached body into cover, title,
 * type, price, description, location, photo slider and opening-hours widgets. Swipe-to-refresh and
 * organization changes clear the caches and call showData again; the bottom button is inserted
 * once the view exists and removed in onDestroyView.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.button.MaterialButton

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.model.ReservationAvailability
import cz.jalmevel.cityguide.model.ReservationOrganization
import cz.jalmevel.cityguide.model.ReservationPrice
import cz.jalmevel.cityguide.model.ReservationPriceTier
import cz.jalmevel.cityguide.model.ReservationVenueDetail
import cz.jalmevel.cityguide.model.ReservationVenueDetailBody
import cz.jalmevel.cityguide.model.ReservationVenueImage
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationAvailabilityWidget
import cz.jalmevel.cityguide.widget.ReservationPriceWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.text.DecimalFormat
import java.util.Locale

class ReservationDetailFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * One line of the opening-hours table, keyed by a weekday name or a formatted specific date;
     * value holds joined time ranges or the closed marker "Zavřeno".
     */
    private data class AvailabilityRow(
        val label: String,
        val value: String
    )

    companion object {
        private const val ARG_VENUE_ID = "ARG_VENUE_ID"

        /**
         * The venue id travels in the arguments, where loadVenueDetail reads it; a missing or
         * blank id makes the screen show an error instead of loading.
         */
        fun newInstance(venueId: String): ReservationDetailFragment {
            val fragment = ReservationDetailFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_VENUE_ID, venueId)
            }
            return fragment
        }
    }

    /**
     * Cached detail response: null tells showData to fetch, non-null makes it only re-render.
     */
    private var detailBody: ReservationVenueDetailBody? = null
    /**
     * Sent with the detail and calendar requests; showData reassigns it from the picker on every
     * pass, or sets it to null when the picker is hidden.
     */
    private var organizationId: String? = null
    /**
     * Null means not loaded yet; an empty list means loading finished or failed, which stops
     * showData from requesting organizations again.
     */
    private var organizations: List<ReservationOrganization>? = null

    /**
     * Kept so onDestroyView can detach the container and addBottomButton can tell whether it is
     * already attached.
     */
    private var bottomButtonContainer: View? = null
    private var bottomButton: MaterialButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
        // Clearing both caches makes showData reload organizations (when the picker applies)
        // before the detail.
        w.swipeToRefresh {
            organizations = null
            detailBody = null
            showData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The button goes into a layout found inside the fragment's view, so it can only be added
        // once that view exists.
        addBottomButton()
    }

    override fun onDestroyView() {
        // Detaching the container and dropping the references keeps a recreated view from showing
        // a second button and releases the old views.
        bottomButtonContainer?.let { container ->
            (container.parent as? ViewGroup)?.removeView(container)
        }
        bottomButtonContainer = null
        bottomButton = null
        super.onDestroyView()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(title = sectionTitle)
            handleBottomNavigation(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item is built from the current organizations list, which stays empty until
        // loadOrganizations finishes and invalidates the menu. On a new selection the detail cache
        // is cleared because prices depend on the organization, and the menu is rebuilt.
        ReservationOrganizationPicker.addToolbarItem(
            fragment = this,
            menu = menu,
            inflater = inflater,
            organizations = organizations.orEmpty()
        ) {
            organizationId = ReservationOrganizationPicker.selectedOrganizationId()
            detailBody = null
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    override fun showData() {
        super.showData()

        // Example: on the first call with the picker shown, organizations is null, so loading text
        // appears and loadOrganizations runs; its callback fills the list and calls showData
        // again, which then passes this check.
        if (ReservationOrganizationPicker.shouldShow() && organizations == null) {
            renderLoading()
            loadOrganizations()
            return
        }

        // The picker is read on every pass, so the request always uses its current selection;
        // without the picker no organization is sent.
        organizationId = if (ReservationOrganizationPicker.shouldShow()) {
            ReservationOrganizationPicker.selectedOrganizationId()
        } else {
            null
        }

        if (detailBody == null) {
            renderLoading()
            loadVenueDetail()
        } else {
            // Cached path: render straight away and stop any refresh spinner.
            w.hideLoading()
            renderModel(detailBody, false)
            w.swipeLayout?.isRefreshing = false
        }
    }

    private fun loadOrganizations() {
        val data = ReservationRepository.reservationMyOrganizations()
        // Loading states without data are ignored. Any later result ends in a list, empty on
        // failure, so the following showData call does not come back here.
        data.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            val status = resource.status
            w.swipeLayout?.isRefreshing = status == Status.LOADING
            if (status == Status.LOADING && resource.data?.body == null) {
                return@observeOnceWhenFinished
            }
            organizations = if (status == Status.SUCCESS) {
                resource.data?.body?.organizationsList.orEmpty()
            } else {
                emptyList()
            }
            activity?.invalidateOptionsMenu()
            showData()
        }
    }

    private fun loadVenueDetail() {
        val venueId = arguments?.getString(ARG_VENUE_ID)
        if (venueId.isNullOrBlank()) {
            renderError("Chybí ID rezervacního místa.")
            return
        }

        val data = ReservationRepository.reservationVenueDetail(
            id = venueId,
            organizationId = organizationId
        )
        // A loading state without data keeps the loading text. Any other result is cached, even a
        // null body, and renderModel picks the failure wording when the status is ERROR and no
        // venue came back.
        data.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            val status = resource.status
            w.swipeLayout?.isRefreshing = status == Status.LOADING
            if (status == Status.LOADING && resource.data?.body == null) {
                renderLoading()
                return@observeOnceWhenFinished
            }

            detailBody = resource.data?.body
            renderModel(detailBody, status == Status.ERROR)
        }
    }

    /**
     * Replaces the whole list with one centered text and disables booking until a venue is
     * rendered.
     */
    private fun renderLoading() {
        updateBookingButton(enabled = false)
        w.adapter?.let { adapter ->
            val model = MyDynamicWidgetListModel()
            val info = W.baseTextWidget("Nacitani detailu rezervace...").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            }
            model.add(info)
            adapter.updateData(model)
        }
    }

    /**
     * Same single-text layout as renderLoading, used for a missing id or a missing venue.
     */
    private fun renderError(message: String) {
        updateBookingButton(enabled = false)
        w.adapter?.let { adapter ->
            val model = MyDynamicWidgetListModel()
            val info = W.baseTextWidget(message).apply {
                paddingTopPx = getDp(24)
                gravity = Gravity.CENTER
            }
            model.add(info)
            adapter.updateData(model)
        }
    }

    /**
     * Widgets are added top to bottom in screen order; the booking button's state is set from the
     * venue id before the list is published.
     */
    private fun renderModel(body: ReservationVenueDetailBody?, showError: Boolean) {
        val venue = body?.reservationVenue
        if (venue == null) {
            // showError only picks the wording: a failed request versus a response that simply has
            // no venue.
            renderError(
                if (showError) {
                    "Nepodařilo se načíst detail rezervace."
                } else {
                    "Detail rezervace není k dispozici."
                }
            )
            return
        }

        // The toolbar title switches to the venue name and falls back to the generic reservation
        // title.
        sectionTitle = venue.name ?: appContext.getString(R.string.reservation)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle)

        val widgets = MyDynamicWidgetListModel()
        val photos = buildPhotos(venue.images.orEmpty())

        // Cover image is the one whose sort index matches the thumbnail
        val coverImageUrl = venue.images
            .orEmpty()
            .firstOrNull { it.sortIndex == venue.thumbnail?.sortIndex }
            ?.url

        // Tapping the cover opens the gallery at the first photo in sort order, which need not be
        // the cover image itself; without photos the cover is not clickable.
        if (!coverImageUrl.isNullOrBlank()) {
            val coverWidget = W.detailImageWidget(coverImageUrl, ImageView.ScaleType.CENTER_CROP).apply {
                if (photos.isNotEmpty()) {
                    onClickListener = getOpenGalleryClickListener(photos, photos.firstOrNull()?.id ?: 0L)
                    accessibilityClickText = getString(R.string.access_show_gallery)
                }
            }
            widgets.add(coverWidget)
        }

        widgets.add(TextWidget().apply {
            text = venue.name.orEmpty()
            textSize = getSp(24f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(16)
        })

        widgets.add(TextWidget().apply {
            text = typeLabel(venue)
            textSize = getSp(16f)
            textColor = appContext.getETColor(R.color.black)
            paddingTopPx = getDp(4)
        })

        addPriceSection(widgets, body)
        addDescriptionSection(widgets, venue)
        addLocationSection(widgets, venue)

        // The slider repeats every photo, including the cover, and each item opens the gallery at
        // its own photo.
        val sliderItems = buildSliderItems(photos)
        if (sliderItems.isNotEmpty()) {
            widgets.add(W.slideWidget(ArrayList(sliderItems)).apply {
                paddingTopPx = getDp(8)
                paddingBottomPx = getDp(12)
                heightPx = getDp(100)
                cornerRadiusPx = getDp(10f)
                spaceBetwenImagesPx = Defaults.paddingRight
            })
        }

        addAvailabilitySection(widgets, body.reservationAvailabilities)

        // Trailing space lets the last widgets scroll clear of the bottom button overlay.
        widgets.add(SpaceWidget().apply {
            heightPx = getDp(120)
        })

        // Same rule as navigateToCalendar's guard: booking needs a non-blank venue id.
        updateBookingButton(enabled = !venue.id.isNullOrBlank())

        w.adapter?.updateData(widgets)
    }

    private fun addBottomButton() {
        // Returns quietly if the view or the layout is missing; the parent check turns repeated
        // calls into no-ops while the container stays attached.
        val coordinatorLayout = view?.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout) ?: return
        if (bottomButtonContainer?.parent === coordinatorLayout) return

        // Inflated without attaching so it gets coordinator layout params, then added explicitly.
        // The summary part of the shared layout is hidden because this screen shows only the
        // button.
        bottomButtonContainer = LayoutInflater.from(context).inflate(
            R.layout.layout_saving_button,
            coordinatorLayout,
            false
        ).also { container ->
            container.findViewById<View>(R.id.reservationBottomSummaryContainer)?.let { summaryContainer ->
                summaryContainer.visibility = View.GONE
            }
            bottomButton = container.findViewById(R.id.savingButton)
            container.isFocusable = false
            container.isFocusableInTouchMode = false
            bottomButton?.isFocusable = false
            bottomButton?.isFocusableInTouchMode = false
            coordinatorLayout.addView(container)
        }

        bottomButton?.setOnClickListener { navigateToCalendar() }
        // Reflects whatever detail is already cached, so the button stays disabled until a venue
        // with an id has loaded.
        updateBookingButton(enabled = !detailBody?.reservationVenue?.id.isNullOrBlank())
    }

    /**
     * The label is reset on every call; a disabled button is drawn at 45% opacity and does not
     * take clicks.
     */
    private fun updateBookingButton(enabled: Boolean) {
        bottomButton?.text = appContext.getString(R.string.book)
        bottomButton?.isEnabled = enabled
        bottomButton?.isClickable = enabled
        bottomButton?.alpha = if (enabled) 1f else 0.45f
    }

    private fun navigateToCalendar() {
        // Passes the current organizationId so the calendar works with the same price context
        // shown here.
        val reservationVenueId = detailBody?.reservationVenue?.id?.takeIf { it.isNotBlank() } ?: return
        navigator?.navigate(
            ReservationCalendarFragment.newInstance(
                reservationVenueId = reservationVenueId,
                organizationId = organizationId
            )
        )
    }

    private fun addPriceSection(
        widgets: MyDynamicWidgetListModel,
        body: ReservationVenueDetailBody
    ) {
        // The whole price section is omitted when there is no venue or no price entry.
        val venue = body.reservationVenue ?: return
        val displayedPrice = resolveDisplayedPrice(body) ?: return
        val priceUnit = resolvePriceUnit(venue, displayedPrice)
        widgets.add(
            ReservationPriceWidget().apply {
                priceTierText = toDisplayedPriceTierText(body.displayedPriceTier)
                displayedPriceText = toMoney(displayedPrice.price, displayedPrice.currency)
                this.priceUnitText = priceUnit
                dayLimitText = toDayLimit(displayedPrice.maxDayPrice, displayedPrice.currency)
                // The secondary price reuses the displayed price's unit, so both read per day or
                // per step.
                secondaryPriceText = resolveSecondaryPrice(
                    body = body,
                    displayedPrice = displayedPrice,
                    priceUnit = priceUnit
                )
            }
        )
    }

    private fun addDescriptionSection(
        widgets: MyDynamicWidgetListModel,
        venue: ReservationVenueDetail
    ) {
        widgets.add(TextWidget().apply {
            text = "Popis"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(16)
        })

        // textBlocks holds JSON for BlockRenderer; a blank value or an empty array "[]" renders
        // nothing under the heading, which is always added.
        if (!venue.textBlocks.isNullOrBlank() && venue.textBlocks?.trim() != "[]") {
            widgets.addAll(
                BlockRenderer.getWidgetsFromJson(
                    venue.textBlocks!!
                )
            )
        }
    }

    private fun addLocationSection(
        widgets: MyDynamicWidgetListModel,
        venue: ReservationVenueDetail
    ) {
        // The label is the place name when non-blank, otherwise a generic map prompt when both
        // coordinates exist; with neither, the section is skipped.
        val locationLabel = venue.location?.place?.takeIf { it.isNotBlank() }
            ?: if (venue.location?.latitude != null && venue.location?.longitude != null) {
                "Otevřít v mapě"
            } else {
                null
            }

        if (locationLabel == null) return

        widgets.add(TextWidget().apply {
            text = "Poloha"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(16)
        })

        widgets.add(CardContentWidget().apply {
            isFirst = true
            isLast = true
            title = locationLabel
            icon = Icon("assets://interaktivni_mapa")
            // Coordinates are re-read at click time; with a place name but no coordinates the card
            // shows but a tap does nothing.
            onClickListener = View.OnClickListener {
                val latitude = venue.location?.latitude
                val longitude = venue.location?.longitude
                if (latitude != null && longitude != null) {
                    startActivity(IntentUtils.showOnMap(latitude, longitude, venue.name.orEmpty()))
                }
            }
        })

        widgets.add(SpaceWidget().apply {
            heightPx = getDp(16)
        })
    }

    private fun addAvailabilitySection(
        widgets: MyDynamicWidgetListModel,
        availabilities: List<ReservationAvailability>?
    ) {
        val rows = buildAvailabilityRows(availabilities)
        if (rows.isEmpty()) return

        widgets.add(TextWidget().apply {
            text = "Otevírací doba"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(16)
        })

        widgets.add(ReservationAvailabilityWidget().apply {
            this.rows = rows.map { row ->
                ReservationAvailabilityWidget.Row(row.label, row.value)
            }
        })

        widgets.add(SpaceWidget().apply {
            heightPx = getDp(24)
        })
    }

    /**
     * Images are sorted by sortIndex, and ids are positions in that sorted list. Images without a
     * URL are skipped but still use up a position, so with URLs a, none, c the photos get ids 0
     * and 2.
     */
    private fun buildPhotos(images: List<ReservationVenueImage>): ArrayList<PhotoPagerFragment.Photo> {
        val photos = ArrayList<PhotoPagerFragment.Photo>()
        images
            .sortedBy { it.sortIndex }
            .forEachIndexed { index, image ->
                val url = image.url ?: return@forEachIndexed
                photos.add(
                    PhotoPagerFragment.Photo().apply {
                        id = index.toLong()
                        this.url = url
                    }
                )
            }
        return photos
    }

    private fun buildSliderItems(photos: ArrayList<PhotoPagerFragment.Photo>): List<SlideWidget.SliderItem> {
        return photos.mapIndexed { index, photo ->
            SlideWidget.SliderItem(
                url = photo.url,
                onClick = getOpenGalleryClickListener(photos, photo.id ?: index.toLong())
            )
        }
    }

    /**
     * Does nothing when there are no photos. Otherwise it hides the toolbar and replaces the main
     * container with a full-screen pager on the back stack, so Back returns here.
     * commitAllowingStateLoss lets the commit run even after state is saved, at the cost of the
     * transaction possibly not being restored.
     */
    private fun getOpenGalleryClickListener(
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        return View.OnClickListener {
            if (photos.isEmpty()) return@OnClickListener
            (activity as? MainActivity)?.hideToolbar()
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container,
                    PhotoPagerFragment.newInstance(
                        photos = photos,
                        selectedPhotoId = selectedPhotoId,
                        fullScreen = true
                    ),
                    "PhotoPagerFragment"
                )
                ?.commitAllowingStateLoss()
        }
    }

    /**
     * Non-organization tiers show their own text, and a null tier gives null. The ORGANIZATION
     * tier shows the selected organization's name, falling back to the picker's selection when
     * organizationId is blank, and to the tier text when there is no match or the name is blank.
     */
    private fun toDisplayedPriceTierText(tier: ReservationPriceTier?): String? {
        if (tier != ReservationPriceTier.ORGANIZATION) return tier?.text

        val selectedOrganizationId = organizationId
            ?.takeIf { it.isNotBlank() }
            ?: ReservationOrganizationPicker.selectedOrganizationId()

        return organizations
            ?.firstOrNull { it.id == selectedOrganizationId }
            ?.name
            ?.takeIf { it.isNotBlank() }
            ?: tier.text
    }

    /**
     * Prefers the first price whose tier matches the displayed tier, else the first price; returns
     * null when the list is null or empty.
     */
    private fun resolveDisplayedPrice(body: ReservationVenueDetailBody): ReservationPrice? {
        body.reservationPrices
            ?.firstOrNull { ReservationPriceTier.fromApiValue(it.tier) == body.displayedPriceTier }
            ?.let { return it }

        return body.reservationPrices?.firstOrNull()
    }

    /**
     * Picks the first other price that has a value. Example: displayed resident price 100, another
     * public price of 150 CZK with unit " / 60 min" gives "Veřejnostní cena: 150 Kč / 60 min".
     */
    private fun resolveSecondaryPrice(
        body: ReservationVenueDetailBody,
        displayedPrice: ReservationPrice?,
        priceUnit: String
    ): String? {
        return body.reservationPrices
            ?.firstOrNull { it.id != displayedPrice?.id && it.price != null }
            ?.let { price ->
                "${toTierLabel(price.tier)}: ${toMoney(price.price, price.currency)}$priceUnit"
            }
    }

    /**
     * Per-day unit only for multi-day rules with a positive day cap. Otherwise the unit comes from
     * the step length, e.g. stepMinutes 30 gives " / 30 min"; with neither the unit is empty.
     */
    private fun resolvePriceUnit(venue: ReservationVenueDetail, displayedPrice: ReservationPrice?): String {
        return when {
            venue.reservationRule?.allowMultiDay == true &&
                (displayedPrice?.maxDayPrice ?: 0.0) > 0.0 -> " / den"

            (venue.reservationRule?.stepMinutes ?: 0) > 0 -> " / ${venue.reservationRule?.stepMinutes} min"

            else -> ""
        }
    }

    /**
     * Seeds Monday through Sunday in order, so every weekday row appears and is closed by default.
     * Sorting puts entries without a date first, because compareBy orders nulls first. Dated
     * entries therefore append their own rows after the weekdays, in date order, and entries with
     * neither a date nor a weekday are dropped.
     */
    private fun buildAvailabilityRows(availabilities: List<ReservationAvailability>?): List<AvailabilityRow> {
        val byDay = linkedMapOf<String, MutableList<String>>()
        for (day in 0..6) {
            byDay[toWeekdayLabel(day)] = mutableListOf()
        }

        availabilities
            .orEmpty()
            .sortedWith(
                compareBy<ReservationAvailability>({ it.specificDate }, { it.dayOfWeek }, { it.timeFrom })
            )
            .forEach { availability ->
                val label = availability.specificDate?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)
                    ?: availability.dayOfWeek?.let { toWeekdayLabel(it) }
                    ?: return@forEach

                // A missing or blank start or end turns the entry into the closed marker.
                val start = availability.timeFrom?.takeIf { it.isNotBlank() }?.let { toHourMinute(it) }
                val end = availability.timeTo?.takeIf { it.isNotBlank() }?.let { toHourMinute(it) }
                val value = if (start != null && end != null) {
                    "$start - $end"
                } else {
                    "Zavřeno"
                }
                byDay.getOrPut(label) { mutableListOf() }.add(value)
            }

        // Closed markers only win when a day has no ranges. Example: Monday entries
        // "08:00:00"–"12:00:00", a duplicate of it and one closed entry produce "08:00 - 12:00".
        return byDay.map { (label, values) ->
            val normalizedValues = values.filterNot { it == "Zavřeno" }
            AvailabilityRow(
                label = label,
                value = if (normalizedValues.isNotEmpty()) normalizedValues.distinct().joinToString(", ") else "Zavřeno"
            )
        }
    }

    /**
     * Any venue type other than sports or cultural, including null, gets the generic label.
     */
    private fun typeLabel(venue: ReservationVenueDetail): String = when (venue.venueType) {
        ReservationVenueType.SPORTS -> "Sportovní zařízení"
        ReservationVenueType.CULTURAL -> "Kulturní zařízení"
        else -> "Ostatní"
    }

    /**
     * Known tiers get fixed labels, and null gives the generic "Cena". Other values keep their
     * text with the first letter uppercased, e.g. "senior" becomes "Senior".
     */
    private fun toTierLabel(tier: String?): String {
        return when (tier?.trim()?.lowercase()) {
            "public" -> "Veřejnostní cena"
            "resident" -> "Rezidentská cena"
            null -> "Cena"
            else -> tier?.replaceFirstChar {
                if (it.isLowerCase()) it.titlecase(Locale.ROOT) else it.toString()
            } ?: "Cena"
        }
    }

    /**
     * Grouping and decimal separators follow the default locale, with at most two decimals, e.g.
     * 1234.5 becomes "1,234.5" in an English locale. CZK or a blank currency shows as Kč, and
     * other codes are printed as given.
     */
    private fun toMoney(value: Double?, currency: String?): String? {
        if (value == null) return null
        val formatter = DecimalFormat("#,##0.##")
        val currencyCode = currency?.trim()?.uppercase()
        val currencyLabel = when {
            currencyCode == "CZK" -> "Kč"
            currencyCode.isNullOrEmpty() -> "Kč"
            else -> currency
        }
        return "${formatter.format(value)} $currencyLabel"
    }

    /**
     * A zero or negative daily cap means no limit, so no text is shown.
     */
    private fun toDayLimit(value: Double?, currency: String?): String? {
        if (value == null || value <= 0.0) return null
        return "Limit dne ${toMoney(value, currency)}"
    }

    /**
     * 0 is Monday through 6 Sunday; 7 is also accepted as Sunday, and any other value gets the
     * generic "Den".
     */
    private fun toWeekdayLabel(value: Int?): String = when (value) {
        0 -> "Pondělí"
        1 -> "Úterý"
        2 -> "Středa"
        3 -> "Čtvrtek"
        4 -> "Pátek"
        5 -> "Sobota"
        6, 7 -> "Neděle"
        else -> "Den"
    }

    /**
     * Drops seconds, e.g. "08:30:00" becomes "08:30"; a value without a colon is returned
     * unchanged.
     */
    private fun toHourMinute(value: String): String {
        val parts = value.split(":")
        return if (parts.size >= 2) {
            "${parts[0]}:${parts[1]}"
        } else {
            value
        }
    }

    private fun fallbackImageUrl(venue: ReservationVenueDetail): String = venue.thumbnail?.url?.takeIf { it.isNotBlank() }
        ?: when (venue.venueType) {
            ReservationVenueType.SPORTS -> "https://picsum.photos/id/1040/1200/700"
            ReservationVenueType.CULTURAL -> "https://picsum.photos/id/1060/1200/700"
            else -> "https://picsum.photos/id/1025/1200/700"
        }
}
