/*
 * Linear layout manager that can turn off vertical scrolling and reports the list to accessibility
 * services as a one-column collection. Only widgets marked accessibilityListCountable count. The
 * row count is their number, and each countable item's index is its rank among them, so items that
 * are not counted do not shift announced positions. Both hooks do nothing when accessibilityIsList
 * is false or the adapter is not a MyDynamicWidgetRecyclerAdapter.
 */
package cz.jalmevel.et_kutils.widgetBase.accessibility

import android.content.Context
import android.view.View
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Used to manage accessibility of the RecyclerView
 */
class EtAccessibilityLinearLayoutManager(ctx: Context?, val recyclerView: RecyclerView, val accessibilityIsList: Boolean = true) :
    LinearLayoutManager(ctx) {

    var isScrollEnabled = true

    override fun canScrollVertically(): Boolean {
        // With isScrollEnabled off, vertical scrolling stops even when content overflows, and item
        // row indexes become 0.
        return isScrollEnabled && super.canScrollVertically()
    }

    override fun onInitializeAccessibilityNodeInfo(recycler: RecyclerView.Recycler, state: RecyclerView.State, info: AccessibilityNodeInfoCompat) {
        // Returning without calling super leaves the node without the default collection info.
        if (!accessibilityIsList) {
            return
        }

        val adapter = recyclerView.adapter as? MyDynamicWidgetRecyclerAdapter ?: return
        // For a model [header, a, b] with the header not countable, rowCount is 2.
        val size = adapter.model.count { it.accessibilityListCountable }

        info.setCollectionInfo(
            AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
                /* rowCount = */ size,
                /* columnCount = */ 1,
                /* hierarchical = */ true,
                /* selectionMode = */ AccessibilityNodeInfoCompat.CollectionInfoCompat.SELECTION_MODE_NONE
            )
        )
    }

    /**
     * Counts countable items placed before widget, matched by equality. With model [header, a, b]
     * and an uncountable header, a gives 0 and b gives 1. Throws if widget is not in the model.
     */
    private fun getImportantIndexGuess(adapter: MyDynamicWidgetRecyclerAdapter, widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Int {
        var importantIndexGuess = 0

        for (item in adapter.model) {
            if (item == widget) {
                return importantIndexGuess
            }

            if (item.accessibilityListCountable) {
                importantIndexGuess += 1
            }
        }

        throw IllegalStateException("Not possible to be here. Widget must be in adapter.")
    }

    override fun onInitializeAccessibilityNodeInfoForItem(recycler: RecyclerView.Recycler, state: RecyclerView.State, host: View, info: AccessibilityNodeInfoCompat) {
        if (!accessibilityIsList) {
            return
        }

        val adapter = recyclerView.adapter as? MyDynamicWidgetRecyclerAdapter ?: return
        // The host's layout position is used directly as an index into model.
        val index = getPosition(host)
        val widget = adapter.model[index]

        // Items that are not counted get no collection item info.
        if (!widget.accessibilityListCountable) {
            return
        }

        // The rank is the row index when scrolling vertically and the column index when scrolling
        // horizontally; the other axis stays 0.
        info.setCollectionItemInfo(
            AccessibilityNodeInfoCompat.CollectionItemInfoCompat.obtain(
                /* rowIndex = */ if (this.canScrollVertically()) { getImportantIndexGuess(adapter, widget) } else { 0 },
                /* rowSpan = */ 1,
                /* columnIndex = */ if (this.canScrollHorizontally()) { getImportantIndexGuess(adapter, widget) } else { 0 },
                /* columnSpan = */ 1,
                /* heading = */ widget.accessibilityIsHeader,
                /* selected = */ false
            )
        )
    }
}
