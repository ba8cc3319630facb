/*
 * Wraps an ARGB color int and builds it from a color resource or an RGB string; when lookup or
 * parsing throws, it returns the given default instead.
 */
package cz.jalmevel.cityguide.config

import android.graphics.Color
import androidx.core.content.ContextCompat
import cz.jalmevel.et_kutils.getAppContext

data class EtColor(val color: Int) {
    companion object {
        fun fromRes(resName: Int, default: EtColor = EtColor(0xFFFF00FF.toInt())): EtColor =
            try {
                EtColor(ContextCompat.getColor(getAppContext(), resName))
            } catch (e: Exception) {
                default
            }

        fun fromRgb(rgb: String, default: EtColor = EtColor(0xFF00FFFF.toInt())): EtColor =
            try {
                // Adds a missing '#', so "FF0000" becomes "#FF0000" before Color.parseColor.
                val correctRgb = if (!rgb.startsWith('#')) "#$rgb" else rgb
                EtColor(Color.parseColor(correctRgb))
            } catch (e: Exception) {
                default
            }

    }
}
