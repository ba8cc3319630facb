// Stand-in for com.iarcuschin:simpleratingbar's SimpleRatingBar (library not served here): a view holding a 0..5 star rating, set by code or by touch, that reports changes to its listener.
package com.iarcuschin.simpleratingbar

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil

/**
 * No onDraw here, so no stars are painted, unlike the library.
 */
open class SimpleRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    fun interface OnRatingBarChangeListener {
        fun onRatingChanged(simpleRatingBar: SimpleRatingBar, rating: Float, fromUser: Boolean)
    }

    /**
     * Fixed at five; the library reads the count from attributes or a setter.
     */
    private val numberOfStars = 5
    private var listener: OnRatingBarChangeListener? = null

    var rating: Float = 0f
        set(value) {
            field = value.coerceIn(0f, numberOfStars.toFloat())
            invalidate()
            listener?.onRatingChanged(this, field, false)
        }

    fun setOnRatingBarChangeListener(listener: OnRatingBarChangeListener?) {
        this.listener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || width == 0) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP) {
            val touched = ceil(event.x / width * numberOfStars).coerceIn(0f, numberOfStars.toFloat())
            rating = touched
            listener?.onRatingChanged(this, rating, true)
        }
        return true
    }
}
