/*
 * Builds a grid of child widgets inside rowLinearLayout. Each bind clears the container and adds
 * one horizontal layout per row and one weighted vertical column per middle list. It then stacks
 * each cell widget's freshly created and bound view in its column. Column widths are fractions of
 * the weights sum, or all equal when weights is null.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.LinearLayout

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import kotlinx.android.synthetic.main.widget_table.view.*

class BlockTableWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {
    override val viewLayoutId: Int get() = R.layout.widget_table

    // Indexed as rows, then columns, then the cells stacked top to bottom in that column; null
    // leaves the table empty.
    var gridArray: ArrayList<ArrayList<ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>>>? =
        null

    var weights: IntArray? = null // Pole pro sloupcové vahy
    var backgroundColor: Int? = null

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        backgroundColor?.let {
            view.setBackgroundColor(it)
        }

        // Every bind rebuilds all rows, so the old ones must be removed first or they would pile
        // up.
        view.rowLinearLayout.removeAllViews()
        gridArray?.forEach { rowArray ->
            val rowLayout = LinearLayout(view.rowLinearLayout.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
            view.rowLinearLayout.addView(rowLayout)

            rowArray.forEachIndexed { columnIndex, cellArray ->
                val columnLayout = LinearLayout(rowLayout.context).apply {
                    orientation = LinearLayout.VERTICAL
                }
                val columnParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Zero width lets the weight below share the row's width among the columns.
                    width = 0
                    height = LinearLayout.LayoutParams.WRAP_CONTENT
                    // The weight equals w divided by the sum, so weights [1, 3] give 0.25 and
                    // 0.75. When set, weights needs an entry for every column index.
                    weight = weights?.get(columnIndex)?.let { (100.0f / weights!!.sum()) * it / 100  } ?: 1f
                }
                columnLayout.apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = columnParams
                }
                rowLayout.addView(columnLayout)

                cellArray.forEach { item ->
                    val cellViewHolder = item.getViewHolder(rowLayout)
                    item.bindView(cellViewHolder)
                    columnLayout.addView(cellViewHolder.itemView)
                }
            }
        }
    }
}
