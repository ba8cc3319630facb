/*
 * Draws the "Aktivní"/"Historie" tab row, styles the label matching selectedTab as selected and
 * reports taps through onTabSelected. It never changes selectedTab itself: the owner must set the
 * field before binding and rebuild the widget to move the highlight.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class VouchersSegmentWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    var selectedTab: VoucherTab = VoucherTab.ACTIVE
    /**
     * Called on every tap, also on the tab that is already selected; ignoring repeats is left to
     * the caller.
     */
    var onTabSelected: ((VoucherTab) -> Unit)? = null

    override val viewLayoutId: Int
        get() = R.layout.widget_vouchers_segment

    /**
     * Applies the shared base look; each property left null falls back to its value in Defaults.
     */
    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.isSwipeable = swipeable
        holder.itemView.importantForAccessibility = importantForAccessibility
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        // Right padding falls back to the default top padding
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingTop,
            paddingBottomPx ?: Defaults.paddingBottom
        )
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.findViewById<TextView>(R.id.activeTextView).text = "Aktivní"
        holder.itemView.findViewById<TextView>(R.id.historyTextView).text = "Historie"
        
        // Apply selection state
        val activeTab = holder.itemView.findViewById<TextView>(R.id.activeTextView)
        // Each label is styled from its own comparison on every bind, so a recycled view never
        // keeps the old highlight.
        applySelectedStyle(activeTab, selectedTab == VoucherTab.ACTIVE)

        val historyTab = holder.itemView.findViewById<TextView>(R.id.historyTextView)
        applySelectedStyle(historyTab, selectedTab == VoucherTab.HISTORY)
        
        // Handle clicks
        holder.itemView.findViewById<TextView>(R.id.activeTextView).setOnClickListener {
            onTabSelected?.invoke(VoucherTab.ACTIVE)
        }

        holder.itemView.findViewById<TextView>(R.id.historyTextView).setOnClickListener {
            onTabSelected?.invoke(VoucherTab.HISTORY)
        }
    }

    /**
     * Applies the selected or unselected look: background drawable, text color and elevation.
     */
    private fun applySelectedStyle(view: TextView, selected: Boolean) {
        if (selected) {
            view.background = getAppContext().getDrawable(R.drawable.bg_voucher_segment_selected)
            view.setTextColor(getAppContext().getETColor(R.color.white))
            view.elevation = 4f
        } else {
            // Clearing the background removes the selected drawable instead of leaving it from an
            // earlier bind.
            view.background = null
            view.setTextColor(getAppContext().getThemeColor(R.attr.primaryEtColor))
            view.elevation = 0f
        }
        // The selected state is also set on the view itself, so state-based drawables and
        // accessibility see which tab is active.
        view.isSelected = selected
    }
}
