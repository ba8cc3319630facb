/*
 * Copies six string fields into fixed text views of the confirmation card layout on every bind. No
 * view is hidden, so a field left at its empty default shows as blank text.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ReservationConfirmationCardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_confirmation_card

    /**
     * No formatting is done here; each string appears exactly as assigned, so callers must pass
     * ready-made display text.
     */
    var venueTitleText: String = ""
    var statusText: String = ""
    var numberText: String = ""
    var dateText: String = ""
    var slotsText: String = ""
    var priceText: String = ""

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.reservationConfirmationVenueTitleTextView).text = venueTitleText
            findViewById<TextView>(R.id.reservationConfirmationStatusTextView).text = statusText
            findViewById<TextView>(R.id.reservationConfirmationNumberValueTextView).text = numberText
            findViewById<TextView>(R.id.reservationConfirmationDateValueTextView).text = dateText
            findViewById<TextView>(R.id.reservationConfirmationSlotsValueTextView).text = slotsText
            findViewById<TextView>(R.id.reservationConfirmationPriceValueTextView).text = priceText
        }
    }
}
