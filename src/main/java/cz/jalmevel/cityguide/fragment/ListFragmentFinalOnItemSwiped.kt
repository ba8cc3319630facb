/*
 * Handles a swipe on a list row by hiding the item in the database, removing it and any trailing
 * spacer from the adapter, and offering undo. Only ListItemWidgetV2 rows react, and the direction
 * argument is not used.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class ListFragmentFinalOnItemSwiped(private val adapter: MyDynamicWidgetRecyclerAdapter, private val listFragment: ListFragmentFinal) : (Int, Int) -> Unit {
    override fun invoke(position: Int, direction: Int) {
        val widget = adapter.model[position] as? ListItemWidgetV2
        if(widget != null) {
            // The database write is launched and not awaited, so the row leaves the UI before the
            // hidden flag is stored.
            GlobalScope.launch { App.database.itemDao().setHidden(widget.id) }
            // The next row is removed only if it exists and is a SpaceWidget. For the last row
            // there is no next row, so second is null.
            val second = if (adapter.model.size() > position + 1) {
                (adapter.model[position + 1] as? SpaceWidget)?.also {
                    adapter.model.remove(position + 1)
                }
            } else null
            adapter.model.remove(position)
            adapter.notifyItemRemoved(position)
            // Both notifications use the same index because the spacer moves up into the item's
            // place; for example, an item at 3 and a spacer at 4 give two removals at 3.
            if (second != null) adapter.notifyItemRemoved(position)
            listFragment.showUndoSnackbar(adapter, widget, position, second) // Show undo snackbar
        }
    }
}
