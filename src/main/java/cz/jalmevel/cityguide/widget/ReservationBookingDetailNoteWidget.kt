/*
 * Shows two optional label and value pairs, one for purposeText and one for noteText. Each pair is
 * hidden entirely with GONE when its text is null or blank.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ReservationBookingDetailNoteWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_booking_detail_note

    var purposeText: String? = null
    var noteText: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            // purposeText controls the label and value views whose ids say Name. A whitespace-only
            // text counts as missing, just like null.
            val hasName = !purposeText.isNullOrBlank()
            val hasNote = !noteText.isNullOrBlank()

            findViewById<TextView>(R.id.reservationBookingDetailNameLabelTextView).visibility =
                if (hasName) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.reservationBookingDetailNameValueTextView).visibility =
                if (hasName) View.VISIBLE else View.GONE
            // The text is written even when the view is hidden, so a reused view never keeps an
            // older value.
            findViewById<TextView>(R.id.reservationBookingDetailNameValueTextView).text =
                purposeText.orEmpty()

            // Same rule for the note: label and value are shown or hidden together.
            findViewById<TextView>(R.id.reservationBookingDetailNoteLabelTextView).visibility =
                if (hasNote) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.reservationBookingDetailNoteValueTextView).visibility =
                if (hasNote) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.reservationBookingDetailNoteValueTextView).text =
                noteText.orEmpty()
        }
    }
}
