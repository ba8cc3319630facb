/*
 * Builds a three-stop, left-to-right linear gradient from one base color: a darker shade, the base
 * itself, and a lighter shade, keeping the base alpha.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Color
import android.graphics.drawable.GradientDrawable

private fun clamp(value: Int): Int {
    return value.coerceIn(0, 255)
}

private fun adjustColor(color: Int, factor: Float): Int {
    val alpha = Color.alpha(color)
    // The shift is a fixed fraction of 255 added to every channel, then truncated and clamped. For
    // example, factor -0.2 gives delta -51, so a red of 40 becomes -11 and clamps to 0; factor
    // 0.15 gives 38.25, so 200 becomes 238.
    val delta = 255 * factor
    val r = clamp((Color.red(color) + delta).toInt())
    val g = clamp((Color.green(color) + delta).toInt())
    val b = clamp((Color.blue(color) + delta).toInt())
    return Color.argb(alpha, r, g, b)
}

fun Int.createGradientFromBaseColor(): GradientDrawable {
    val colors = intArrayOf(
        adjustColor(this, -0.2f), // tmavší
        this,                     // výchozí
        adjustColor(this, 0.15f)   // světlejší
    )
    return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors).apply {
        gradientType = GradientDrawable.LINEAR_GRADIENT
    }
}
