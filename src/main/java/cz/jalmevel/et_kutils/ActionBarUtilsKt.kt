/*
 * Extension forms of the ActionBarUtils tint calls, each passing the receiver Toolbar and its
 * argument by name to the matching overload.
 */
package cz.jalmevel.et_kutils

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar

fun Toolbar.tintToolbar(colorHex: String) {
    ActionBarUtils.tintToolbar(this, colorHex = colorHex)
}

fun Toolbar.tintToolbar(@ColorInt color: Int) = ActionBarUtils.tintToolbar(this, color = color)

fun Toolbar.tintToolbarRes(@ColorRes colorRes: Int) {
    ActionBarUtils.tintToolbarRes(this, colorRes = colorRes)
}
