/*
 * Registers one object as both the item-touch listener and the scroll listener of a RecyclerView.
 * The touch side records where a gesture starts and how far it has moved. The scroll side reads
 * that offset when dragging begins and decides whether to stop the list. The two callbacks share
 * the start position, offsets and last scroll state.
 */
package cz.jalmevel.cityguide.utils

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Nested scrolling fix (e.g. a horizontal list inside ViewPager2): a drag that starts mostly
 * across the list's own direction stops the list, so the parent gets it.
 */
fun enforceSingleScrollDirection(recyclerView: RecyclerView) {
    val enforcer = SingleScrollDirectionEnforcer()
    recyclerView.addOnItemTouchListener(enforcer)
    recyclerView.addOnScrollListener(enforcer)
}

private class SingleScrollDirectionEnforcer : RecyclerView.OnScrollListener(), RecyclerView.OnItemTouchListener {

    /**
     * Copy of the RecyclerView's scroll state, updated only in onScrollStateChanged.
     */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    private var scrollPointerId = -1
    private var initialTouchX = 0
    private var initialTouchY = 0
    private var dx = 0
    private var dy = 0

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scrollPointerId = e.getPointerId(0)
                // Start and move positions are rounded the same way, so dx and dy are whole-pixel
                // offsets.
                initialTouchX = (e.x + 0.5f).roundToInt()
                initialTouchY = (e.y + 0.5f).roundToInt()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val actionIndex = e.actionIndex
                // A second finger becomes the tracked pointer, and the start point resets to where
                // it went down.
                scrollPointerId = e.getPointerId(actionIndex)
                initialTouchX = (e.getX(actionIndex) + 0.5f).roundToInt()
                initialTouchY = (e.getY(actionIndex) + 0.5f).roundToInt()
            }
            MotionEvent.ACTION_MOVE -> {
                val index = e.findPointerIndex(scrollPointerId)
                // Offsets stop updating once dragging starts, so the check below sees the movement
                // that began the drag. If the tracked pointer is missing from the event, the
                // earlier values remain.
                if (index >= 0 && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                    dx = (e.getX(index) + 0.5f).roundToInt() - initialTouchX
                    dy = (e.getY(index) + 0.5f).roundToInt() - initialTouchY
                }
            }
        }
        // Never consumes the event, so the RecyclerView handles every touch as usual.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        val oldState = scrollState
        scrollState = newState
        if (oldState == RecyclerView.SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            recyclerView.layoutManager?.let { layoutManager ->
                val canScrollHorizontally = layoutManager.canScrollHorizontally()
                val canScrollVertically = layoutManager.canScrollVertically()
                // Acts only when the list scrolls along exactly one axis. For example, in a
                // horizontal list dx = 5 and dy = 30 is mostly vertical, so scrolling stops; equal
                // offsets leave it running.
                if (canScrollHorizontally != canScrollVertically) {
                    if ((canScrollHorizontally && abs(dy) > abs(dx)) || (canScrollVertically && abs(dx) > abs(dy))) {
                        recyclerView.stopScroll()
                    }
                }
            }
        }
    }
}
