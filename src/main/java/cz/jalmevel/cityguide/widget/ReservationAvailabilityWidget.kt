/*
 * Builds a list of day and time rows in code inside an inflated layout, instead of declaring them
 * in XML. The caller sets titleText, rows and dayTextBold, and then bind clears the container,
 * adds an optional heading, and appends one row per Row item with a thin divider between
 * neighbours. Since bind always starts from an empty container, rebinding the same holder rebuilds
 * the list rather than stacking a second copy.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ReservationAvailabilityWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    data class Row(
        val dayText: String,
        val timeText: String
    )

    override val viewLayoutId: Int = R.layout.widget_reservation_availability

    var titleText: String? = null
    var rows: List<Row> = emptyList()
    var dayTextBold: Boolean = true

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val container =
            holder.itemView.findViewById<LinearLayout>(R.id.reservationAvailabilityRowsContainer)

        // Holders can be rebound, so earlier children must go first; without this each bind would
        // append another title and another set of rows.
        container.removeAllViews()

        // A null, empty or whitespace-only title adds no heading view at all, so the first row
        // sits at the top.
        titleText?.takeIf { it.isNotBlank() }?.let { title ->
            container.addView(
                TextView(container.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    text = title
                    textSize = 18f
                    this.typeface = Typeface.DEFAULT_BOLD
                    setTextColor(context.getETColor(R.color.black))
                    setPadding(20.getDp(), 18.getDp(), 20.getDp(), 8.getDp())
                    // Marks the view as a heading so screen readers can jump to it.
                    ViewCompat.setAccessibilityHeading(this, true)
                }
            )
        }

        rows.forEachIndexed { index, row ->
            container.addView(createRow(container, row))

            // Dividers go only between rows: with three rows lastIndex is 2, so dividers follow
            // indices 0 and 1 and none follows the last row. One row gets no divider, and an empty
            // list adds nothing.
            if (index < rows.lastIndex) {
                container.addView(createDivider(container))
            }
        }
    }

    private fun createRow(parent: LinearLayout, row: Row): View {
        val rowView = LinearLayout(parent.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            setPadding(20.getDp(), 18.getDp(), 20.getDp(), 18.getDp())
        }

        val dayText = TextView(rowView.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = row.dayText
            setTextColor(context.getETColor(R.color.black))
            textSize = 18f
            // dayTextBold is read each time a row is built, so a change takes effect on the next
            // bind.
            typeface = if (dayTextBold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

        val timeText = TextView(rowView.context).apply {
            // Zero width with weight 1 lets the time text fill whatever width the day text leaves,
            // and Gravity.END then aligns its text to the right edge.
            layoutParams = LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
            )
            gravity = Gravity.END
            text = row.timeText
            setTextColor(context.getETColor(R.color.gray_darker))
            textSize = 18f
        }

        rowView.addView(dayText)
        rowView.addView(timeText)

        return rowView
    }

    private fun createDivider(parent: LinearLayout): View {
        return View(parent.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                1.getDp()
            )
            setBackgroundColor(context.getETColor(R.color.separatorColor))
        }
    }
}
