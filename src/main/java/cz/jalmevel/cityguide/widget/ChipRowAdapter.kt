/*
 * Shows the active filters of a FilterTree as rows of removable chips, one row per group from
 * getActiveFiltersGrouped. The grouped list is read once, when the adapter is built, so later
 * changes to the tree only appear after a new adapter is created. Closing a chip unchecks its
 * filter in the tree, and tapping a chip calls the tree's showFilterDialog.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.Filter
import cz.jalmevel.cityguide.filters.FilterLevel
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible

class ChipRowAdapter(private val tree: FilterTree) : RecyclerView.Adapter<ChipRowAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleTextView: TextView = view.findViewById(R.id.titleText)
        val group: ChipGroup = view.findViewById(R.id.chipGroup)
    }

    /**
     * Each pair holds a group title and that group's filters; the adapter position indexes this
     * list.
     */
    private val filters: List<Pair<String, List<Filter>>> = tree.getActiveFiltersGrouped()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.widget_chips_row, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // visible receives true only when there is more than one group.
        viewHolder.titleTextView.visible(filters.size > 1)
        viewHolder.titleTextView.text = filters[position].first
        update(viewHolder.group, filters[position].second)
    }

    override fun getItemCount() = filters.size

    private fun update(chipGroup: ChipGroup, list: List<Filter>) {
        // Chips from the previous binding are removed first, so a recycled group does not keep
        // them.
        chipGroup.removeAllViews()
        // Computed once per row rather than once per chip.
        val anyLevel3 = tree.anyLevel3()

        for (filter in list) {
            val chip = Chip(chipGroup.context)
            chip.text = filter.text
            chip.isCloseIconVisible = true
            chip.setOnCloseIconClickListener {
                tree.setCheckedValue(filter, false)
            }

            chip.setOnClickListener { tree.showFilterDialog.invoke() }

            // When the tree has any third-level filter, second-level chips get a white background,
            // plus a 1dp outline and close icon in the settings' primary color.
            if (anyLevel3 && filter.level == FilterLevel.SECOND) {
                val primaryColor = tree.settings.primaryColor
                chip.chipBackgroundColor = ColorStateList.valueOf(Color.WHITE)
                chip.closeIconTint = ColorStateList.valueOf(primaryColor)
                chip.chipStrokeColor = ColorStateList.valueOf(primaryColor)
                chip.chipStrokeWidth = getDp(1).toFloat()
            }

            chipGroup.addView(chip)
        }
    }
}
