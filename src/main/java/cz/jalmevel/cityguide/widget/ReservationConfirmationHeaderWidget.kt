/*
 * Shows a confirmation title and an optional subtitle on bind. The title is always written, while
 * a blank subtitle collapses its view.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ReservationConfirmationHeaderWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_reservation_confirmation_header

    var titleText: String = ""
    var subtitleText: String = ""

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.reservationConfirmationTitleTextView).text = titleText
            findViewById<TextView>(R.id.reservationConfirmationSubtitleTextView).apply {
                text = subtitleText
                // GONE rather than INVISIBLE, so a missing subtitle takes no space.
                // Whitespace-only text counts as blank.
                visibility = if (subtitleText.isBlank()) View.GONE else View.VISIBLE
            }
        }
    }
}
