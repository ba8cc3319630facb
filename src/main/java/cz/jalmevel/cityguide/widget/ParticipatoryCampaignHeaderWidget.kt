/*
 * Fills a campaign detail header layout from the widget's mutable properties every time bind runs,
 * so callers set the properties first and any later change appears only on the next bind. bind
 * writes the title and description, then hands the same root view to bindStatus, which styles the
 * status chip, text and optional icon. It then calls bindStats, which tints the budget and
 * projects icons and writes their label and value texts. No view references are kept between
 * binds; every view is looked up again on each call.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.card.MaterialCardView

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ParticipatoryCampaignHeaderWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L,
    "ParticipatoryCampaignDetailHeaderWidget"
) {

    var titleText: String = ""
    var statusMessage: String = ""

    /**
     * A value of 0 hides the status icon in bindStatus. Any other value is shown and tinted with
     * the status text color.
     */
    @DrawableRes
    var statusIconResId: Int = R.drawable.ic_participatory_clock

    // Remote-config primary color, falling back to the bundled primary color
    @ColorInt
    var statusBackgroundColor: Int = ColorsUtils.colorFromRGB(RC_UI.colors.primaryColor)
        ?: appContext.getETColor(R.color.primaryEtColor)

    /**
     * This holds a color resource id, not a color int. bindStatus resolves it against the view's
     * context and uses the result for both the status text and the icon tint.
     */
    @ColorRes
    var statusTextColorResId: Int = android.R.color.white

    var descriptionText: String = ""

    /**
     * Both labels default to fixed literal strings and only change when a caller assigns new text.
     */
    var budgetLabelText: String = "Rozpočet"
    var budgetValueText: String = ""
    var projectsLabelText: String = "Projektů"
    var projectsValueText: String = ""

    override val viewLayoutId: Int
        get() = R.layout.widget_participatory_campaign_detail_header

    /**
     * All content is read from the properties on each call, so a reused view always shows the
     * widget's current values rather than stale ones.
     */
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView
        val title = view.findViewById<TextView>(R.id.campaignTitle)
        title.text = titleText

        val description = view.findViewById<TextView>(R.id.campaignDescription)
        description.text = descriptionText

        bindStatus(view)
        bindStats(view)
    }

    private fun bindStatus(root: View) {
        val statusText = root.findViewById<TextView>(R.id.statusText)
        statusText.text = statusMessage

        // This is resolved once and reused below, so the icon tint always matches the status text
        // color.
        val textColor = ContextCompat.getColor(root.context, statusTextColorResId)
        statusText.setTextColor(textColor)

        val statusChip = root.findViewById<MaterialCardView>(R.id.statusChip)
        statusChip.setCardBackgroundColor(statusBackgroundColor)

        // The else branch sets GONE explicitly, so a reused view that showed an icon earlier hides
        // it when statusIconResId is 0.
        if (statusIconResId != 0) {
            root.findViewById<ImageView>(R.id.statusIcon).apply {
                setImageResource(statusIconResId)
                visibility = View.VISIBLE
                ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(textColor))
            }
        } else {
            root.findViewById<ImageView>(R.id.statusIcon).visibility = View.GONE
        }
    }

    private fun bindStats(root: View) {
        // Both stat icons share this one black tint, which is independent of the status colors set
        // in bindStatus.
        val iconTint = appContext.getETColor(R.color.black)
        val budgetIcon = root.findViewById<ImageView>(R.id.budgetIcon)
        ImageViewCompat.setImageTintList(budgetIcon, ColorStateList.valueOf(iconTint))

        val projectsIcon = root.findViewById<ImageView>(R.id.projectsIcon)
        ImageViewCompat.setImageTintList(projectsIcon, ColorStateList.valueOf(iconTint))

        root.findViewById<TextView>(R.id.budgetLabel).text = budgetLabelText
        root.findViewById<TextView>(R.id.budgetValue).text = budgetValueText
        root.findViewById<TextView>(R.id.projectsLabel).text = projectsLabelText
        root.findViewById<TextView>(R.id.projectsValue).text = projectsValueText
    }
}
