/*
 * Draws one reservation time slot as a card whose colours, clickability and visibility all come
 * from a few flags. bind resolves each colour with the same priority order: invalidSelected, then
 * selected, then slotEnabled, then closed, then any other disabled slot. It then applies those
 * colours to the card, the hour, title and status texts, the check icon and the root's alpha.
 * getHash joins every state field that bind reads, so any change to those fields changes the
 * string.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The numeric id comes from idString.hashCode(), so widgets built with the same idString get the
 * same id.
 */
class ReservationTimeSlotWidget(idString: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(idString.hashCode().toLong(), idString) {
    override val viewLayoutId = R.layout.widget_reservation_time_slot

    var hourLabel: String? = null
    var titleText: String? = null
    var statusText: String? = null
    var slotEnabled: Boolean = true
    var selected: Boolean = false
    var invalidSelected: Boolean = false
    var closed: Boolean = false

    override fun getHash(): String {
        // The fields are joined without separators, and a null field appears as the text "null".
        return "$hourLabel$titleText$statusText$slotEnabled$selected$invalidSelected$closed"
    }

    override fun bind(holder: DynamicViewHolder) {
        val colorPrimary: Int = holder.itemView.context.getThemeColor(R.attr.colorPrimary)
        val alertColor: Int = holder.itemView.context.getETColor(R.color.departsRed)
        // Every branch below overwrites this starting value.
        var cardBackgroundColor: Int = holder.itemView.context.getETColor(R.color.red_background)
        // A slot with an invalid selection stays tappable even when it is otherwise disabled, so
        // the user can still change it. For example, slotEnabled=false and invalidSelected=true
        // gives enabled=true.
        val enabled = slotEnabled || invalidSelected
        // The first matching flag wins. With invalidSelected and selected both true, the card is
        // red, not primary.
        if (invalidSelected) {
            cardBackgroundColor = holder.itemView.context.getETColor(R.color.red_background)
        } else if (selected) {
            cardBackgroundColor = colorPrimary
        } else if (slotEnabled) {
            cardBackgroundColor = holder.itemView.context.getETColor(R.color.white)
        } else if (closed) {
            cardBackgroundColor = holder.itemView.context.getETColor(R.color.gray_light2)
        } else {
            cardBackgroundColor = holder.itemView.context.getETColor(R.color.gray_light2)
        }

        val cardStrokeColor: Int
        if (invalidSelected) {
            cardStrokeColor = alertColor
        } else if (selected) {
            cardStrokeColor = colorPrimary
        } else if (slotEnabled) {
            cardStrokeColor = holder.itemView.context.getETColor(R.color.gray)
        } else if (closed) {
            cardStrokeColor = holder.itemView.context.getETColor(R.color.gray_light)
        } else {
            cardStrokeColor = holder.itemView.context.getETColor(R.color.gray_light)
        }

        val hourColor: Int = holder.itemView.context.getETColor(R.color.gray_darker)
        val titleColor: Int
        if (invalidSelected) {
            titleColor = alertColor
        } else if (selected) {
            titleColor = holder.itemView.context.getETColor(R.color.white)
        } else if (slotEnabled) {
            titleColor = holder.itemView.context.getETColor(R.color.black)
        } else if (closed) {
            titleColor = holder.itemView.context.getETColor(R.color.gray_darker)
        } else {
            titleColor = holder.itemView.context.getETColor(R.color.gray)
        }

        val iconTint: Int
        if (invalidSelected) {
            iconTint = alertColor
        } else if (selected) {
            iconTint = holder.itemView.context.getETColor(R.color.white)
        } else if (slotEnabled) {
            iconTint = colorPrimary
        } else {
            // Disabled slots use a darker tint when closed and a lighter gray otherwise, matching
            // the title colours above.
            iconTint = if (closed) {
                holder.itemView.context.getETColor(R.color.gray_darker)
            } else {
                holder.itemView.context.getETColor(R.color.gray)
            }
        }

        holder.itemView.findViewById<MaterialCardView>(R.id.reservationTimeSlotCardView).apply {
            setCardBackgroundColor(cardBackgroundColor)
            strokeColor = cardStrokeColor
            strokeWidth = 1.getDp()
            isEnabled = enabled
            // The listener is set to null when disabled, which also clears any listener left on a
            // reused card.
            setOnClickListener(if (enabled) onClickListener else null)
        }

        val hourText = hourLabel
        holder.itemView.findViewById<TextView>(R.id.reservationTimeSlotHourTextView).apply {
            text = hourText ?: ""
            // INVISIBLE keeps the hour's space in the layout, so slots with and without an hour
            // stay aligned.
            isInvisible = hourText.isNullOrBlank()
            setTextColor(hourColor)
        }

        holder.itemView.findViewById<TextView>(R.id.reservationTimeSlotTextView).apply {
            text = titleText
            setTextColor(titleColor)
        }

        holder.itemView.findViewById<TextView>(R.id.reservationTimeSlotStatusTextView).apply {
            text = statusText
            // The status text takes the icon tint, so it follows the same state colours as the
            // icon.
            setTextColor(iconTint)
            // Once selected, the status text gives way to the check icon shown below.
            isVisible = !statusText.isNullOrBlank() && !selected
        }

        holder.itemView.findViewById<ImageView>(R.id.reservationTimeSlotCheckImageView).apply {
            isVisible = selected
            setImageDrawable(
                context.getETDrawable(
                    R.drawable.icon_zatrzeno_00,
                    context.getETColor(R.color.white)
                )
            )
            imageTintList = ColorStateList.valueOf(context.getETColor(R.color.white))
        }

        holder.itemView.findViewById<LinearLayout>(R.id.root).apply {
            // For example, invalidSelected=true with slotEnabled=false gives 1, closed gives 0.56,
            // and any other disabled slot gives 0.72.
            alpha = when {
                invalidSelected || slotEnabled -> 1f
                closed -> 0.56f
                else -> 0.72f
            }
        }

    }
}
