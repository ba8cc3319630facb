/*
 * Shows a reservation notice as a list item: a tinted info icon, an optional title and a message,
 * all taken from the two text fields each time bind runs.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_info.view.*

class ReservationInfoWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int
        get() = R.layout.widget_reservation_info

    var titleText: String? = null
    var messageText: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView) {
            // The icon drawable is fetched and tinted with the primary colour again on every bind.
            reservationInfoIconImageView.setImageDrawable(
                context.getETDrawable(R.drawable.icon_info_00,
                    context.getETColor(R.color.primaryEtColor))
            )
            reservationInfoTitleTextView.text = titleText
            // Only the title collapses when null or blank; the message view stays visible even
            // when it has no text.
            reservationInfoTitleTextView.visible(!titleText.isNullOrBlank())
            reservationInfoMessageTextView.text = messageText
        }
    }
}
