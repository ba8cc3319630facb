/*
 * Draws a two-tab switch between upcoming and history reservations, where the selected tab gets a
 * filled rounded background and white text. The single showHistory flag drives both tabs, so
 * exactly one tab is selected after bind. Taps are reported through the caller-supplied callbacks,
 * and the widget itself never changes the flag, so the caller must update it and rebind.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_my_list_tabs.view.*

class ReservationMyListTabsWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int
        get() = R.layout.widget_reservation_my_list_tabs

    var showHistory: Boolean = false
    var onUpcomingClick: (() -> Unit)? = null
    var onHistoryClick: (() -> Unit)? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView) {
            reservationUpcomingTabTextView.isSelected = !showHistory
            reservationHistoryTabTextView.isSelected = showHistory
            reservationUpcomingTabTextView.background = tabBackground(!showHistory)
            reservationHistoryTabTextView.background = tabBackground(showHistory)
            reservationUpcomingTabTextView.setTextColor(tabTextColor(!showHistory))
            reservationHistoryTabTextView.setTextColor(tabTextColor(showHistory))
            // Listeners are set on every bind and read the callback only at tap time, so a null
            // callback makes the tap do nothing.
            reservationUpcomingTabTextView.setOnClickListener { onUpcomingClick?.invoke() }
            reservationHistoryTabTextView.setOnClickListener { onHistoryClick?.invoke() }
        }
    }

    private fun tabBackground(selected: Boolean): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // The radius is 11 dp converted to pixels, for example 33 px at density 3.
            cornerRadius = 11 * getAppContext().resources.displayMetrics.density
            // Colour 0 is fully transparent, which leaves the unselected tab without a fill.
            setColor(if (selected) getAppContext().getThemeColor(R.attr.primaryEtColor) else 0)
        }
    }

    private fun tabTextColor(selected: Boolean): Int {
        return if (selected) Color.WHITE else Color.parseColor("#4A4A4F")
    }

    // Contents match only for the same widget type with the same showHistory on top of the base
    // check; the click callbacks are not compared.
    override fun <W : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> areContentsTheSame(toCompare: W): Boolean {
        if (toCompare !is ReservationMyListTabsWidget) return false
        return super.areContentsTheSame(toCompare) &&
            showHistory == toCompare.showHistory
    }
}
