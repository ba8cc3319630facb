/*
 * Draws section labels in a strip indexWidth wide along the right edge and turns touches in that
 * strip into jumps. draw and onTouchEvent read the sections from the adapter each time, so the
 * adapter must implement SectionIndexer. Nothing happens until setAplphabetScroller is called. The
 * height is split evenly among the sections, and the same split maps a touch's y back to a section
 * index.
 */
package cz.jalmevel.et_kutils.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.SectionIndexer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getSp

/**
 * RecyclerView with an alphabet index along its right edge: the sections come from the adapter's
 * SectionIndexer, a touch on a letter scrolls to the first item of that section.
 */
class IndexFastScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : RecyclerView(context, attrs) {

    private var indexEnabled = false
    private val indexWidth = getDp(24)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GRAY
        textSize = getSp(12f)
        textAlign = Paint.Align.CENTER
    }

    /**
     * Empty when there is no adapter or the adapter is not a SectionIndexer; an empty array turns
     * the index off.
     */
    private val sections: Array<Any>
        get() = (adapter as? SectionIndexer)?.sections ?: emptyArray()

    fun setAplphabetScroller() {
        indexEnabled = true
        // A view marked willNotDraw has its own draw skipped and only its children drawn, so the
        // flag is cleared for the override to run.
        setWillNotDraw(false)
        invalidate()
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val sections = sections
        if (!indexEnabled || sections.isEmpty()) return
        // Example: height 1000 and 26 sections give a step of about 38.5. Label i is centred at
        // step*i + step/2, and its baseline is moved down by half the text size.
        val step = height.toFloat() / sections.size
        sections.forEachIndexed { i, section ->
            canvas.drawText(section.toString(), width - indexWidth / 2f, step * i + step / 2 + paint.textSize / 2, paint)
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val sections = sections
        if (indexEnabled && sections.isNotEmpty() && e.x >= width - indexWidth) {
            // Example: height 1000, 26 sections and a touch at y=500 give section 13; coerceIn
            // keeps touches at or below the bottom edge on the last section.
            val section = (e.y / height * sections.size).toInt().coerceIn(0, sections.size - 1)
            // Sections are only non-empty when the adapter is a SectionIndexer, so this cast
            // succeeds.
            val position = (adapter as SectionIndexer).getPositionForSection(section)
            (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0) ?: scrollToPosition(position)
            // Returning true consumes the touch, so this view's own scrolling does not also act on
            // it.
            return true
        }
        return super.onTouchEvent(e)
    }
}
