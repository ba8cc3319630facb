/*
 * Holds the display settings for one voucher card in a dynamic widget list and writes them onto a
 * view holder. Callers set the public properties, and every bind reads them again, so a change
 * shows only on the next bind. bindDefault applies the row-level settings from the base widget:
 * swipe, accessibility, background, padding and content description. bind fills the card itself:
 * colors, texts, the start icon, badge, end icon and click listener.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.content.res.ColorStateList
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class VoucherCardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var title: String = ""
    var subtitle: String = ""
    var expiresAtText: String = ""
    /**
     * The badge is shown only when this is non-blank, so both null and "  " hide it.
     */
    var badgeText: String? = null
    /**
     * Null leaves the badge's current tint as it is rather than clearing it.
     */
    var badgeColor: Int? = null
    var icon: Icon? = null
    var endIconAlpha: Float = 0.35f

    /**
     * Nullable; bind falls back to the primary color when this is set to null.
     */
    var backgroundColor: Int? = getAppContext().getETColor(R.color.primaryEtColor)
    var titleColor: Int = Color.WHITE
    /**
     * ARGB hex with alpha E6, about 90 percent opaque white.
     */
    var subtitleColor: Int = Color.parseColor("#E6FFFFFF")
    var validToColor: Int = Color.parseColor("#E6FFFFFF")

    override val viewLayoutId: Int = R.layout.widget_voucher_card

    /**
     * Unset base properties fall back to Defaults. The row background comes from bgColor, while
     * backgroundColor only colors the card inside it.
     */
    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.isSwipeable = swipeable
        holder.itemView.importantForAccessibility = this.importantForAccessibility
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingTop,
            paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val cardView = holder.itemView.findViewById<MaterialCardView>(R.id.cardView)
        cardView.setCardBackgroundColor(backgroundColor ?: getAppContext().getETColor(R.color.primaryEtColor))
        // Elevation is reset to 0 on every bind, whatever the layout sets.
        holder.itemView
            .findViewById<MaterialCardView>(R.id.cardView)
            .cardElevation = 0f

        holder.itemView
            .findViewById<TextView>(R.id.titleTextView)
            .text = title

        holder.itemView
            .findViewById<TextView>(R.id.subtitleTextView)
            .text = subtitle

        holder.itemView
            .findViewById<TextView>(R.id.validToTextView)
            .text = expiresAtText

        holder.itemView
            .findViewById<TextView>(R.id.titleTextView)
            .setTextColor(titleColor)

        holder.itemView
            .findViewById<TextView>(R.id.subtitleTextView)
            .setTextColor(subtitleColor)

        holder.itemView
            .findViewById<TextView>(R.id.validToTextView)
            .setTextColor(validToColor)

        // With no icon the drawable is set to null and the view hidden, so a reused holder shows
        // no leftover icon.
        holder.itemView
            .findViewById<ImageView>(R.id.iconImageView)
            .setImageDrawable(icon?.getDrawable())

        holder.itemView
            .findViewById<ImageView>(R.id.iconImageView)
            .visible(icon != null)

        // The text is written even when the badge ends up hidden.
        holder.itemView
            .findViewById<TextView>(R.id.badgeTextView)
            .text = badgeText ?: ""

        holder.itemView
            .findViewById<TextView>(R.id.badgeTextView)
            .visible(!badgeText.isNullOrBlank())

        badgeColor?.let { color ->
            holder.itemView
                .findViewById<TextView>(R.id.badgeTextView)
                .backgroundTintList =
                ColorStateList.valueOf(color)
        }

        // End icon is tinted with the title color
        holder.itemView
            .findViewById<ImageView>(R.id.endIconImageView)
            .setImageDrawable(getAppContext().getETDrawable(R.drawable.icon_default, titleColor))

        // Always shown, unlike the start icon, which depends on icon.
        holder.itemView
            .findViewById<ImageView>(R.id.endIconImageView)
            .visible(true)

        // The listener sits on the card, not the item view, so taps on the row padding outside the
        // card do nothing.
        holder.itemView
            .findViewById<MaterialCardView>(R.id.cardView)
            .setOnClickListener(onClickListener)
    }
}
