/*
 * Catches IllegalArgumentException from ViewPager's touch handling and returns false, so the event
 * counts as not handled and not intercepted instead of crashing.
 */
package cz.jalmevel.et_gallery

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager, který ignoruje IllegalArgumentException (pointerIndex out of range) při multitouch gestech (zoom fotky)
 */
class HackyViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            // Only this one event is dropped; the next ones go through ViewPager again.
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {
            false
        }
    }
}
