/*
 * Renders one participatory-campaign card from mutable properties that the caller sets before the
 * widget is bound. bind fills the layout in a fixed order: the status chip, then the image area,
 * then the title and budget and projects figures, then the card click handler. Each helper looks
 * up its views again and handles both the shown and the hidden case. That way a view bound earlier
 * keeps no stale text, image, visibility or listener. bindDefault only adds padding on top of the
 * base behaviour.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ParticipatoryCampaignWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    id = -1L,
    idString = "ParticipatoryCampaignWidget"
) {
    override val viewLayoutId: Int = R.layout.widget_participatory_campaign

    /**
     * An empty string leaves the chip visible with no text; it does not hide the chip.
     */
    var statusMessage: String = ""
    var statusIconResId: Int = R.drawable.ic_participatory_clock
    /**
     * This is already a resolved color int, read from the app context when the widget is
     * constructed. statusTextColorResId, by contrast, is a resource id resolved at bind time.
     */
    var statusBackgroundColor: Int = getAppContext().getETColor(R.color.primaryEtColor)
    var iconTintColor: Int = getAppContext().getETColor(R.color.primaryEtColor)
    /**
     * This is a color resource id, not a color value. It also tints the status icon, so the icon
     * and the text match.
     */
    var statusTextColorResId: Int = android.R.color.white
    /**
     * 0 hides the campaign image but keeps the container background.
     */
    var imageResId: Int = R.drawable.ic_participatory_image_placeholder
    var imageBackgroundResId: Int = R.drawable.bg_participatory_campaign_primary
    var titleText: String = ""
    var budgetLabelText: String = "Rozpočet"
    var budgetValueText: String = ""
    var projectsLabelText: String = "Projekty"
    var projectsValueText: String = ""
    var onClick: (() -> Unit)? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        // Padding values missing from the base widget fall back to 0, so every bind overwrites any
        // earlier padding on the item view.
        holder.itemView.setPadding(
            paddingLeftPx ?: 0,
            paddingTopPx ?: 0,
            paddingRightPx ?: 0,
            paddingBottomPx ?: 0
        )
    }

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            statusSectionSetup(this)

            imageSectionSetup(this)

            infoSectionSetup(this)

            setCardClickListener(this)
        }
    }

    private fun statusSectionSetup(view: View) {
        view.findViewById<TextView>(R.id.statusText).text = statusMessage
        val textColor =
            ContextCompat.getColor(view.context, statusTextColorResId)
        view.findViewById<TextView>(R.id.statusText).setTextColor(textColor)
        view.findViewById<MaterialCardView>(R.id.statusChip)
            .setCardBackgroundColor(statusBackgroundColor)

        // A resource id of 0 means no icon, so the view is hidden instead of loading that id.
        if (statusIconResId != 0) {
            view.findViewById<ImageView>(R.id.statusIcon).setImageResource(statusIconResId)
            view.findViewById<ImageView>(R.id.statusIcon).setVisibility(View.VISIBLE)
            // The status icon uses the resolved status text color, not iconTintColor.
            // iconTintColor applies only to the budget and projects icons.
            ImageViewCompat.setImageTintList(
                view.findViewById(R.id.statusIcon),
                ColorStateList.valueOf(textColor)
            )
        } else view.findViewById<ImageView>(R.id.statusIcon).setVisibility(View.GONE)
    }

    private fun imageSectionSetup(view: View) {
        view.findViewById<FrameLayout>(R.id.imageContainer).setBackgroundResource(imageBackgroundResId)

        if (imageResId != 0) {
            view.findViewById<ImageView>(R.id.campaignImage).setImageResource(imageResId)
            view.findViewById<ImageView>(R.id.campaignImage).setVisibility(View.VISIBLE)
        } else view.findViewById<ImageView>(R.id.campaignImage).setVisibility(View.GONE)
    }

    private fun infoSectionSetup(view: View) {
        view.findViewById<TextView>(R.id.titleTextView).text = titleText
        view.findViewById<TextView>(R.id.budgetLabel).text = budgetLabelText
        view.findViewById<TextView>(R.id.budgetValue).text = budgetValueText
        view.findViewById<TextView>(R.id.projectsLabel).text = projectsLabelText
        view.findViewById<TextView>(R.id.projectsValue).text = projectsValueText

        ImageViewCompat.setImageTintList(
            view.findViewById(R.id.budgetIcon),
            ColorStateList.valueOf(iconTintColor)
        )
        ImageViewCompat.setImageTintList(
            view.findViewById(R.id.projectsIcon),
            ColorStateList.valueOf(iconTintColor)
        )
    }

    private fun setCardClickListener(view: View) {
        if (onClick != null) {
            // The lambda reads onClick when the card is clicked. A later non-null reassignment
            // takes effect without rebinding, and a later null makes clicks do nothing.
            view.findViewById<MaterialCardView>(R.id.campaignCard).setOnClickListener { onClick?.invoke() }
        } else {
            // Clearing the listener explicitly removes one left by an earlier bind of the same
            // view.
            view.findViewById<MaterialCardView>(R.id.campaignCard).setOnClickListener(null)
        }
    }
}
