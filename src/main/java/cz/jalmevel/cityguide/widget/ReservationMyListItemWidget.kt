/*
 * Callers set the public fields, then bind copies them into the inflated row and hides subtitle,
 * time, badge and image whenever their value is null or blank. getHash joins every displayed value
 * with "|", so a change to any shown value gives a different string; onClick is not part of it.
 * Each bind rebuilds the badge background and clears the image view's pending load first.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.drawable.GradientDrawable
import com.bumptech.glide.Glide
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_my_list_item.view.*

/**
 * Row of the "my reservations" list: venue image, title, subtitle, time and a coloured status badge.
 */
class ReservationMyListItemWidget(id2: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id2, id2.toString()) {
    override val viewLayoutId: Int
        get() = R.layout.widget_reservation_my_list_item

    var imageUrl: String? = null
    var titleText: String = ""
    var subtitleText: String? = null
    var timeText: String? = null
    var badgeText: String? = null
    var badgeTextColor: Int? = null
    var badgeBackgroundColor: Int? = null
    var onClick: (() -> Unit)? = null

    override fun getHash(): String = "$imageUrl|$titleText|$subtitleText|$timeText|$badgeText|$badgeTextColor|$badgeBackgroundColor"

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        with(holder.itemView) {
            reservationMyListItemTitleTextView.text = titleText
            reservationMyListItemSubtitleTextView.text = subtitleText
            reservationMyListItemSubtitleTextView.visible(!subtitleText.isNullOrBlank())
            reservationMyListItemTimeTextView.text = timeText
            reservationMyListItemTimeTextView.visible(!timeText.isNullOrBlank())

            reservationMyListItemBadgeTextView.text = badgeText
            reservationMyListItemBadgeTextView.visible(!badgeText.isNullOrBlank())
            badgeTextColor?.let { reservationMyListItemBadgeTextView.setTextColor(it) }
            // A new GradientDrawable on each bind gives the badge 12dp rounded corners; when
            // badgeBackgroundColor is null no fill colour is set on it.
            reservationMyListItemBadgeTextView.background = GradientDrawable().apply {
                cornerRadius = getDp(12f)
                badgeBackgroundColor?.let { setColor(it) }
            }

            // Clearing first cancels a load still pending for a recycled view, so an earlier row's
            // image does not land here, and leaves the view empty when imageUrl is blank.
            Glide.with(appContext).clear(reservationMyListItemImageView)
            reservationMyListItemImageView.visible(!imageUrl.isNullOrBlank())
            if (!imageUrl.isNullOrBlank()) {
                Glide.with(appContext)
                    .load(imageUrl)
                    .centerCrop()
                    .into(reservationMyListItemImageView)
            }

            reservationMyListItemCardView.setOnClickListener { onClick?.invoke() }
            // This comes after setOnClickListener, which makes the view clickable, and turns
            // clickability off again when onClick is null.
            reservationMyListItemCardView.isClickable = onClick != null
        }
    }
}
