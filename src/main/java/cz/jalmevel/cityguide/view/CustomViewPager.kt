/*
 * Extends ViewPager with two flags held in fields. One gates touch handling so that drag paging
 * can be switched off. The other makes onMeasure fit the pager's height to its tallest page.
 */
package cz.jalmevel.cityguide.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose swiping can be switched off and which can take the height of its tallest page
 * (a plain ViewPager with wrap_content takes no height at all).
 */
class CustomViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var swipeEnabled = true
    private var countBiggestContent = false

    fun setSwipeEnabled(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun setCountBiggestContent(count: Boolean) {
        countBiggestContent = count
        // Starts a new measure pass so that the changed mode applies at once.
        requestLayout()
    }

    /**
     * With swiping off, both methods return false without calling super, so the pager neither
     * intercepts nor handles drags, and touches reach its pages.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean = swipeEnabled && super.onTouchEvent(ev)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean = swipeEnabled && super.onInterceptTouchEvent(ev)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightSpec = heightMeasureSpec
        if (countBiggestContent) {
            var height = 0
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                // Each page is measured with unlimited height to get its natural size; only pages
                // currently added as children count.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
                if (child.measuredHeight > height) {
                    height = child.measuredHeight
                }
            }
            // Pages of 200 and 350 px give an exact 350; with no children or only zero heights,
            // the incoming spec is kept.
            if (height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            }
        }
        super.onMeasure(widthMeasureSpec, heightSpec)
    }
}
