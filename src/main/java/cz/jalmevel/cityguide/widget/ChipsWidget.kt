/*
 * Hosts a vertical list of ChipRowAdapter rows for a FilterTree. update must run before the first
 * bind, because filterTree is lateinit. Each later update rebinds the last holder, and that bind
 * builds a fresh adapter from the new tree.
 */
package cz.jalmevel.cityguide.widget

import androidx.recyclerview.widget.LinearLayoutManager

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_chips.view.*

class ChipsWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_chips

    private lateinit var filterTree: FilterTree
    private var lastHolder: DynamicViewHolder? = null

    fun update(filterTree: FilterTree) {
        this.filterTree = filterTree
        lastHolder?.also {
            bind(it)
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        val rv = holder.itemView.rvChipGroups
        rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = ChipRowAdapter(filterTree)
    }
}
