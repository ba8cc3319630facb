/*
 * Fills a booking detail layout from string fields and two colour ints set before bind. Subtitle,
 * number and status collapse when blank. The rate row and its divider hide together when rateText
 * is null or blank. Title, date, time, duration and price are always written as given. The status
 * label gets a rounded background built on every bind from statusBackgroundColor.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ReservationBookingDetailOverviewWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_booking_detail_overview

    var venueTitleText: String = ""
    var venueSubtitleText: String = ""
    var numberText: String = ""
    var statusText: String = ""
    /**
     * Default colours for the status text and its rounded background, used when the caller does
     * not assign its own.
     */
    var statusTextColor: Int = Color.parseColor("#1B8F3A")
    var statusBackgroundColor: Int = Color.parseColor("#E4F6E9")
    var dateText: String = ""
    var timeText: String = ""
    var durationText: String = ""
    /**
     * The only nullable text: null or blank hides the whole rate row together with its divider.
     */
    var rateText: String? = null
    var priceText: String = ""

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.reservationBookingDetailVenueTitleTextView)
                .text = venueTitleText

            findViewById<TextView>(R.id.reservationBookingDetailVenueSubtitleTextView)
                .apply {
                    text = venueSubtitleText
                    visibility = if (venueSubtitleText.isBlank()) View.GONE else View.VISIBLE
                }

            findViewById<TextView>(R.id.reservationBookingDetailNumberTextView)
                .apply {
                    text = numberText
                    visibility = if (numberText.isBlank()) View.GONE else View.VISIBLE
                }

            findViewById<TextView>(R.id.reservationBookingDetailStatusTextView).apply {
                text = statusText
                setTextColor(statusTextColor)
                // A fresh GradientDrawable is built per bind, so the current statusBackgroundColor
                // is always the one applied.
                background = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    // The radius is 14 dp converted to pixels: at density 2.0 it is 14 × 2 = 28
                    // px.
                    cornerRadius = 14f * resources.displayMetrics.density
                    setColor(statusBackgroundColor)
                }
                // A blank status hides the whole label, background included, even though colours
                // were already applied.
                visibility = if (statusText.isBlank()) View.GONE else View.VISIBLE
            }

            findViewById<TextView>(R.id.reservationBookingDetailDateValueTextView).text = dateText
            findViewById<TextView>(R.id.reservationBookingDetailTimeValueTextView).text = timeText
            findViewById<TextView>(R.id.reservationBookingDetailDurationValueTextView).text = durationText

            findViewById<TextView>(R.id.reservationBookingDetailRateValueTextView).text = rateText.orEmpty()
            // The row and the divider share one flag, so no divider is left standing without its
            // rate row.
            val showRate = !rateText.isNullOrBlank()
            findViewById<LinearLayout>(R.id.reservationBookingDetailRateRow).visibility =
                if (showRate) View.VISIBLE else View.GONE
            findViewById<View>(R.id.reservationBookingDetailRateDivider).visibility =
                if (showRate) View.VISIBLE else View.GONE

            // Price is shown as given with no check, so an empty string leaves the value blank but
            // visible.
            findViewById<TextView>(R.id.reservationBookingDetailPriceValueTextView).text = priceText
        }
    }
}
