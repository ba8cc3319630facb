/*
 * Ties a bottom sheet's movement to a Timeline. While the sheet slides, it pads the bottom of the
 * timeline's constraint layout. When the sheet hides, it unselects the timeline's last selected
 * view and item. In any other state, it sends a focus accessibility event to the sheet's info
 * window.
 */
package cz.jalmevel.et_kutils.timeline

import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.bottomsheet.BottomSheetBehavior

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.lets

class TimelineBottomSheetCallback internal constructor(
        private val sheetBehavior: BottomSheetBehavior<LinearLayout>,
        private val timeline: Timeline
) : BottomSheetBehavior.BottomSheetCallback() {
    // Keeps the timeline content above the visible part of the bottom sheet.
    override fun onSlide(bottomSheet: View, slideOffset: Float) {
        // Interpolates from peek height to full sheet height; e.g. peek 100, height 500, offset
        // 0.5 gives 300.
        val frameLayoutHeightFromSettle =
                (sheetBehavior.peekHeight + (bottomSheet.height - sheetBehavior.peekHeight) * slideOffset).toInt()
        val frameLayoutPosition = frameLayoutHeightFromSettle - 20.getDp()
        // A result below zero, as when the sheet drops under its peek height, becomes zero
        // padding.
        timeline.rootView?.findViewById<ConstraintLayout>(R.id.timelineConstraintLayout)?.setPadding(0, 0, 0, if (frameLayoutPosition >= 0) frameLayoutPosition else 0)
    }

    override fun onStateChanged(bottomSheet: View, newState: Int) {
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            lets(timeline.lastViewSelected, timeline.lastItemSelected) { view, item ->
                timeline.unselectView(view, item)
            }
        } else {
            timeline.rootView.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)
                    ?.findViewById<FrameLayout>(R.id.infoWindowFrameLayout)
                    ?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }
}
