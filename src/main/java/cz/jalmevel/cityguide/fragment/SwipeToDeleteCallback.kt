package cz.jalmevel.cityguide.fragment

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe (left or right) on a list row hands the row's position and the swipe direction to [onSwiped]
 */
class SwipeToDeleteCallback(
    private val onSwiped: (position: Int, direction: Int) -> Unit
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * Drag flags are 0, so moving is disabled and every move is refused.
     */
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // The position is RecyclerView.NO_POSITION (-1) when the row is no longer bound to the
        // adapter.
        onSwiped(viewHolder.adapterPosition, direction)
    }
}
