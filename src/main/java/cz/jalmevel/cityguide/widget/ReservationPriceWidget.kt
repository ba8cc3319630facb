/*
 * Fills a price card from five optional strings and hides each row whose text is null or blank, so
 * only the supplied parts take up space.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_price.view.*

class ReservationPriceWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int
        get() = R.layout.widget_reservation_price

    var priceTierText: String? = null
    var displayedPriceText: String? = null
    var priceUnitText: String? = null
    var dayLimitText: String? = null
    var secondaryPriceText: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView) {
            // Visibility of the whole card depends on the displayed price alone: when it is blank,
            // the card is gone even if other fields hold text, though those fields are still bound
            // below.
            priceCard.visibility = if (displayedPriceText.isNullOrBlank()) View.GONE else View.VISIBLE
            priceTierTextView.text = priceTierText
            // The tier hides its container rather than its text view, so the enclosing view
            // disappears along with the text.
            priceTierContainer.visibility = if (priceTierText.isNullOrBlank()) View.GONE else View.VISIBLE
            priceTextView.text = displayedPriceText
            priceUnitTextView.text = priceUnitText
            priceUnitTextView.visibility = if (priceUnitText.isNullOrBlank()) View.GONE else View.VISIBLE
            dayLimitTextView.text = dayLimitText
            dayLimitTextView.visibility = if (dayLimitText.isNullOrBlank()) View.GONE else View.VISIBLE
            secondaryPriceTextView.text = secondaryPriceText
            secondaryPriceTextView.visibility = if (secondaryPriceText.isNullOrBlank()) View.GONE else View.VISIBLE
        }
    }
}
