package cz.jalmevel.cityguide.widget

import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_summary_overview.view.*

/**
 * Dynamic overview widget for the reservation summary.
 *
 * Hosts venue title, date/time/duration, rate and total price.
 * Display only, no user input.
 *
 * The rate row and its divider are hidden when there's no rate label.
 * The venue subtitle hides when blank.
 */
class ReservationSummaryOverviewWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int get() = R.layout.widget_reservation_summary_overview

    /** Venue subtitle. Hidden when blank. */
    var venueSubtitleText: String = ""

    /** Venue title. */
    var venueTitleText: String = ""

    /** Date label. */
    var dateText: String = ""

    /** Time label. */
    var timeText: String = ""

    /** Duration label. */
    var durationText: String = ""

    /** Optional rate label. Hides the rate row when null/blank. */
    var rateText: String? = null

    /** Total price label. */
    var totalPriceText: String? = null

    // Text and visibility are both set on every bind, so a recycled view never keeps a row shown
    // for an earlier value.
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView

        v.reservationSummaryVenueTitleTextView.text = venueTitleText
        v.reservationSummaryVenueSubtitleTextView.text = venueSubtitleText
        // isBlank also covers whitespace, so a subtitle of "  " is hidden.
        v.reservationSummaryVenueSubtitleTextView.visibility =
            if (venueSubtitleText.isBlank()) View.GONE else View.VISIBLE

        v.reservationSummaryDateValueTextView.text = dateText
        v.reservationSummaryTimeValueTextView.text = timeText
        v.reservationSummaryDurationValueTextView.text = durationText

        // Rate row + divider only show when there's a rate
        v.reservationSummaryRateValueTextView.text = rateText ?: ""
        // The row and divider share one flag, so they always show or hide together. A
        // whitespace-only rate counts as no rate.
        val hasRate = !rateText.isNullOrBlank()
        v.reservationSummaryRateRow.visibility = if (hasRate) View.VISIBLE else View.GONE
        v.reservationSummaryRateDivider.visibility = if (hasRate) View.VISIBLE else View.GONE

        // A null total shows as empty text, and unlike the rate it is never hidden here.
        v.reservationSummaryTotalPriceValueTextView.text = totalPriceText ?: ""
    }
}
