/*
 * Shows an active filter as a card with a title, a count and an optional cancel button.
 * bindDefault replaces the base styling with a background, reduced padding and a click ripple.
 * bind fills in the texts, toggles the cancel button and sets the accessibility descriptions. It
 * also rescales the fonts when scalable fonts are on.
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.util.TypedValue
import android.view.View

import androidx.core.content.ContextCompat

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

import kotlinx.android.synthetic.main.widget_events_filter.view.*

class EventsFilterWidget(idStr: String): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr) {
    override val viewLayoutId: Int = R.layout.widget_events_filter

    var title: String ? = null
    var count: Int ? = null
    var cancelOnClick: View.OnClickListener ? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        // Each side gets 4dp less than its configured or fallback padding, so a fallback of 16dp
        // becomes 12dp.
        holder.itemView.setPadding((paddingLeftPx?: Defaults.paddingLeft) - 4.dp, (paddingTopPx?: Defaults.paddingTop) -  4.dp, (paddingRightPx?: Defaults.paddingTop) -  4.dp, (paddingBottomPx?: Defaults.paddingBottom) - 4.dp)
        holder.itemView.cardView.setOnClickListener(onClickListener)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The selectable-item ripple is shown only when there is a click listener to respond
            // to.
            if (onClickListener != null) {
                val outValue = TypedValue()
                holder.itemView.cardView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                holder.itemView.cardView.foreground = ContextCompat.getDrawable(holder.itemView.context, outValue.resourceId)
            } else {
                holder.itemView.foreground = null
            }
        }
    }

    override val accessibilityListCountable: Boolean = false

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.titleTextView.text = title
        holder.itemView.countTextView.text = count?.toString()
        holder.itemView.cancelButton.setOnClickListener(cancelOnClick)
        // INVISIBLE rather than GONE keeps the button's space, so the title and count do not shift
        // when cancelling becomes possible.
        if (cancelOnClick == null) {
            holder.itemView.cancelButton.setVisibility(View.INVISIBLE)
        } else {
            holder.itemView.cancelButton.setVisibility(View.VISIBLE)
        }
        // The plural form is chosen from count, with null treated as 0, and title and count fill
        // the format arguments.
        holder.itemView.cardView.contentDescription = appContext.resources.getQuantityString(R.plurals.access_filter_button_with_count,
            count ?: 0, title, count)
        // Without a cancel listener the hidden button is also removed from accessibility, so
        // screen readers do not announce it.
        if (cancelOnClick != null) {
            holder.itemView.cancelButton.contentDescription = appContext.getString(R.string.access_filter_button_delete)
            holder.itemView.cancelButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        } else {
            holder.itemView.cancelButton.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        // The text_normal dimension is read in pixels, converted to dp and applied as SP, so the
        // user's font scale is added on top of it.
        if (RC.hasScalableFont) {
            holder.itemView.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_normal).pxToDp)
            holder.itemView.countTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_normal).pxToDp)
        }
    }
}
