/*
 * Resolves a color resource and can replace its alpha using a 0–100 percentage.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Color

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

object ColorUtils {
    /**
     * Funkce pro získání barvy
     * @param colorId - id barvy
     * @param alpha - alpha hodnota barvy 0-100
     */
    fun getColor(context: Context, @ColorRes colorId: Int, alpha: Int = 100): Int {
        val initColor = ContextCompat.getColor(context, colorId)
        return if (alpha == 100) {
            initColor
        } else {
            // The percentage maps to 0..255 and is truncated, e.g. 50 gives 127.5 and then 127;
            // the resource's own alpha is discarded, unlike at 100.
            val alp = (alpha / 100f) * 255
            val red = Color.red(initColor)
            val green = Color.green(initColor)
            val blue = Color.blue(initColor)

            Color.argb(alp.toInt(), red, green, blue)
        }

    }
}
