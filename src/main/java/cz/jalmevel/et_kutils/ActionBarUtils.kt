/*
 * Resolves a Toolbar tint color from a hex string or a color resource into a color int, then
 * passes it to the int overload of tintToolbar.
 */
package cz.jalmevel.et_kutils

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

class ActionBarUtils {

    companion object {
        fun tintToolbar(toolbar: Toolbar, colorHex: String) {
            // If Color.parseColor cannot read the string it throws, and the call returns quietly
            // without calling the int overload.
            try {
                tintToolbar(toolbar, Color.parseColor(colorHex))
            } catch (e: Exception) {
                return
            }
        }

        fun tintToolbarRes(toolbar: Toolbar, @ColorRes colorRes: Int) {
            val color = ContextCompat.getColor(getAppContext(), colorRes)

            tintToolbar(toolbar, color)
        }

        fun tintToolbar(toolbar: Toolbar, @ColorInt color: Int) {
            // No-op.
        }
    }
}
