package cz.jalmevel.cityguide.utils

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils

/**
 * Tints the thumb and the track of a switch: checked and unchecked colours
 * (by default the track is the thumb colour, half transparent, and an unchecked switch is grey).
 */
fun SwitchCompat.tint(
    @ColorInt thumbChecked: Int,
    @ColorInt thumbUnchecked: Int = Color.parseColor("#ECECEC"),
    @ColorInt trackChecked: Int = ColorUtils.setAlphaComponent(thumbChecked, 0x80),
    @ColorInt trackUnchecked: Int = Color.parseColor("#B2B2B2")
) {
    // ColorStateList takes the first state set that matches. The empty set matches every state, so
    // it must stay last.
    val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
    thumbTintList = ColorStateList(states, intArrayOf(thumbChecked, thumbUnchecked))
    trackTintList = ColorStateList(states, intArrayOf(trackChecked, trackUnchecked))
}
