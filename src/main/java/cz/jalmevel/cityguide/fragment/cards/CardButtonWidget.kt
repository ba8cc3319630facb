/*
 * Describes one card-style button as a dynamic widget whose icon, title, colours and enabled state
 * are plain mutable fields. bindDefault styles the row container (swipe flag, background, padding,
 * accessibility), and bind copies the fields into the card view and attaches the base click
 * listener.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class CardButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_card_button

    var icon: Icon? = null
    var title: String? = null
    var enabled: Boolean = true
    /**
     * Starts as the primary colour, and bind falls back to that same colour when this is null.
     */
    var backgroundColor: Int? = appContext.getETColor(R.color.primaryEtColor)
    var textColor: Int? = null
    var iconTint: Int? = null

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.isSwipeable = swipeable
        holder.itemView.importantForAccessibility = importantForAccessibility
        // Values set on the base widget win, and each null falls back to the matching Defaults
        // value.
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingTop,
            paddingBottomPx ?: Defaults.paddingBottom)
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.cardTitleTextView).text = title
            findViewById<ImageView>(R.id.iconImageView).setImageDrawable(icon?.getDrawable())
            // Text colour and icon tint are applied only when set, so a null leaves whatever the
            // view already had.
            textColor?.let { findViewById<TextView>(R.id.cardTitleTextView).setTextColor(it) }
            iconTint?.let { findViewById<ImageView>(R.id.iconImageView).setColorFilter(it) }
            findViewById<MaterialCardView>(R.id.cardView).setCardBackgroundColor(backgroundColor ?: appContext.getETColor(R.color.primaryEtColor))
            findViewById<MaterialCardView>(R.id.cardView).setOnClickListener(onClickListener)
            // A disabled card stops taking clicks and is drawn at half opacity; enabled restores
            // full opacity.
            findViewById<MaterialCardView>(R.id.cardView).isEnabled = enabled
            findViewById<MaterialCardView>(R.id.cardView).alpha = if (enabled) 1f else 0.5f
        }
    }
}
