/*
 * ItemTouchHelper callback that enables dragging, swiping or both according to type, lets each
 * DynamicViewHolder opt out, and reports results to a delegate. During a drag, onMove records the
 * first source position and the latest target and forwards each step through onViewMoved. When the
 * gesture ends, clearView reports the net move once through onLastViewMoved and resets both
 * positions to -1. Swipes pass the item position to onViewSwiped, and the row fades as it is
 * swiped away.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlin.math.abs

class SwipeAndDragHelper(
    private val delegate: SwipeAndDragHelperDelegate,
    val type: Type
) : ItemTouchHelper.Callback() {

    /**
     * -1 means no drag is in progress; only the first onMove of a gesture sets it, and clearView
     * resets it.
     */
    var dragFrom = -1
    /**
     * Latest target position of the current drag, overwritten on every onMove.
     */
    var dragTo = -1

    enum class Type {
        SWIPE, DRAG, DRAG_AND_SWIPE
    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (type == Type.DRAG || type == Type.DRAG_AND_SWIPE) {
            ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
        } else {
            0
        }
        val swipeFlags = if (type == Type.SWIPE || type == Type.DRAG_AND_SWIPE) {
            ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
        } else {
            0
        }
        // Holders that are not DynamicViewHolder can always be swiped; one with isSwipeable false
        // gets no swipe flags but keeps its drag flags.
        val canSwipe = (viewHolder as? MyDynamicWidget.DynamicViewHolder)?.let {
            it.isSwipeable
        } ?: true

        return makeMovementFlags(dragFlags, if (canSwipe) swipeFlags else 0)
    }

    /**
     * Long press never starts a drag, so drags must be started explicitly through the
     * ItemTouchHelper.
     */
    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        // Both are set only if at least one onMove happened. A drag that ends where it started,
        // such as 2 → 4 → 2, reports nothing.
        if (dragFrom != -1 && dragTo != -1) {

            val wasMove = dragFrom != dragTo
            if (wasMove) {
                reallyMoved(dragFrom, dragTo)
            }
        }
        dragTo = -1
        dragFrom = -1
    }

    private fun reallyMoved(from: Int, to: Int) {
        delegate.onLastViewMoved(from, to)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A DynamicViewHolder target with isDragAndDrop false refuses the move; returning false
        // tells ItemTouchHelper that nothing moved.
        val canBeDragged = (target as? MyDynamicWidget.DynamicViewHolder)?.isDragAndDrop ?: true

        if (!canBeDragged) {
            return false
        }

        val vhFrom = viewHolder.adapterPosition
        val vhTo = target.adapterPosition

        // Keeping only the first source means moves 3→4 and then 4→5 leave dragFrom 3 and dragTo
        // 5, so clearView reports 3→5.
        if (dragFrom == -1) {
            dragFrom = vhFrom
        }
        dragTo = vhTo
        // Each intermediate step is forwarded, and returning true tells ItemTouchHelper the move
        // was applied.
        delegate.onViewMoved(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    /**
     * Every method has an empty default body, so implementers override only what they need.
     */
    interface SwipeAndDragHelperDelegate {
        fun onViewMoved(oldPosition: Int, newPosition: Int) {}
        fun onLastViewMoved(oldPosition: Int, newPosition: Int) {}
        fun onViewSwiped(position: Int) {}
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        delegate.onViewSwiped(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // Alpha falls linearly with the horizontal offset: on a list 1000 px wide, dX = -250 gives
        // 0.75, and a full-width swipe gives 0.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            val alpha = 1f - abs(dX) / recyclerView.width
            viewHolder.itemView.alpha = alpha
        }

        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Runs fnc on every intermediate move and ignores final moves and swipes.
     */
    class MoveSwipeAndDragHelperDelegate(private val fnc: () -> Unit) : SwipeAndDragHelperDelegate {
        override fun onViewMoved(oldPosition: Int, newPosition: Int) {
            fnc()
        }
    }
}
