/*
 * Callers fill the public fields, then bind copies them into the inflated card, hiding each
 * optional text and the image when it is blank. The card and the detail button get separate
 * callbacks, and the button is shown only while onDetailClick is set. getHash joins the shown
 * texts and imageUrl with "|", leaving both callbacks out.
 */
package cz.jalmevel.cityguide.widget

import com.bumptech.glide.Glide
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_venue.view.*

/**
 * Card of a reservable venue in the venue list: image, title, subtitle, description, price with its unit
 * and a detail button; the card and the button have their own click actions.
 */
class ReservationVenueWidget(id2: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id2, id2.toString()) {
    override val viewLayoutId: Int
        get() = R.layout.widget_reservation_venue

    var titleText: String = ""
    var subtitleText: String = ""
    var descriptionText: String = ""
    var priceText: String = ""
    var priceUnitText: String = ""
    var imageUrl: String? = null
    var onCardClick: (() -> Unit)? = null
    var onDetailClick: (() -> Unit)? = null

    override fun getHash(): String = "$titleText|$subtitleText|$descriptionText|$priceText|$priceUnitText|$imageUrl"

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        with(holder.itemView) {
            reservationVenueTitleTextView.text = titleText
            reservationVenueSubtitleTextView.text = subtitleText
            reservationVenueSubtitleTextView.visible(subtitleText.isNotBlank())
            reservationVenueDescriptionTextView.text = descriptionText
            reservationVenueDescriptionTextView.visible(descriptionText.isNotBlank())
            reservationVenuePriceTextView.text = priceText
            reservationVenuePriceTextView.visible(priceText.isNotBlank())
            reservationVenuePriceUnitTextView.text = priceUnitText
            // The unit is shown only next to a price: with priceText "" and priceUnitText "/ hour"
            // both stay hidden.
            reservationVenuePriceUnitTextView.visible(priceText.isNotBlank() && priceUnitText.isNotBlank())

            // Cancels any pending load for a recycled card before a possible new one, so an
            // earlier card's image does not show here.
            Glide.with(appContext).clear(reservationVenueImageView)
            reservationVenueImageView.visible(!imageUrl.isNullOrBlank())
            if (!imageUrl.isNullOrBlank()) {
                Glide.with(appContext)
                    .load(imageUrl)
                    .centerCrop()
                    .into(reservationVenueImageView)
            }

            reservationVenueCardView.setOnClickListener { onCardClick?.invoke() }
            reservationVenueDetailButton.setOnClickListener { onDetailClick?.invoke() }
            // The button's listener is set even when hidden; calling it would do nothing while
            // onDetailClick is null.
            reservationVenueDetailButton.visible(onDetailClick != null)
        }
    }
}
