/*
 * Builds a summary card with a heading, an icon, an optional edit link and one inflated row per
 * item. Each bind clears and rebuilds the rows, so a reused view never keeps rows from an earlier
 * list. An empty list yields one placeholder row whose blank amount is hidden.
 */
package cz.jalmevel.cityguide.widget

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.WasteSummary
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class WasteSummaryCardWidget(
    private val titleRes: Int,
    private val iconRes: Int,
    private val items: List<WasteSummary.Item>,
    private val canEdit: Boolean,
    private val onEditSection: () -> Unit
) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_waste_summary_card

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.wasteSummaryTitle).setText(titleRes)
        // Marks the title as a heading, so screen readers can jump between cards.
        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(R.id.wasteSummaryTitle), true)
        view.findViewById<ImageView>(R.id.wasteSummaryIcon).setImageDrawable(
            view.context.getETDrawable(iconRes, view.context.getETColor(R.color.gray_darker))
        )
        view.findViewById<TextView>(R.id.wasteSummaryEdit).isVisible = canEdit
        // The description names the section from the title string, so each card's edit link sounds
        // distinct to accessibility services.
        view.findViewById<TextView>(R.id.wasteSummaryEdit).contentDescription = view.context.getString(
            R.string.waste_summary_edit_section,
            view.context.getString(titleRes)
        )
        view.findViewById<TextView>(R.id.wasteSummaryEdit).setOnClickListener {
            if (canEdit) onEditSection()
        }

        val rows = view.findViewById<LinearLayout>(R.id.wasteSummaryRows)
        // Without this, rows from a previous bind of a reused view would stay above the new ones.
        rows.removeAllViews()
        // Shows a single placeholder row when there is nothing to list
        val rowItems = items.ifEmpty {
            listOf(WasteSummary.Item(view.context.getString(R.string.waste_summary_empty), ""))
        }
        rowItems.forEachIndexed { index, item ->
            val row = LayoutInflater.from(view.context)
                .inflate(R.layout.row_waste_summary, rows, false)
            row.findViewById<TextView>(R.id.wasteSummaryName).text = item.name
            row.findViewById<TextView>(R.id.wasteSummaryAmount).text = item.amount
            // Blank amounts, such as the placeholder's, are hidden.
            row.findViewById<TextView>(R.id.wasteSummaryAmount).isVisible = item.amount.isNotBlank()
            row.findViewById<TextView>(R.id.wasteSummaryDanger).isVisible = item.dangerous
            // Dividers appear only between rows: with three items, indices 0 and 1 get one, and
            // index 2 does not.
            row.findViewById<View>(R.id.wasteSummaryDivider).isVisible = index != rowItems.lastIndex
            rows.addView(row)
        }
    }
}
