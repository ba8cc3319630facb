package cz.jalmevel.et_kutils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

/**
 * Get color from resources
 * @receiver resource ID of the wanted color
 * @return color as int
 */
fun Int.EtColorRes(): Int {
    // Goes through getETColor, so a value that is not a resource comes back unchanged.
    return (getAppContext().getETColor(this))
}

/**
 * Parse color from it's hex
 * @receiver color's hex, must start with "#"
 * @return color as int
 */
fun String.EtColorHex(): Int {
    // Strings that are not valid colors make parseColor throw IllegalArgumentException.
    return Color.parseColor(this)
}

/**
 * Generate drawable for round view
 * rectangle and oval shapes are supported
 * @param backgroundColor of shape
 * @param shape of background rectangle and oval shapes are supported
 * @param strokeColor is color of stroke surrounding shape
 * @param strokeWidth is width of stroke surrounding shape
 * @return GradientDrawable
 */
fun Context.getBackgroundDrawable(
    backgroundColor: Int,
    shape: Int = GradientDrawable.OVAL,
    strokeColor: Int?,
    strokeWidth: Float?
): GradientDrawable {
    val shapeDrawable = GradientDrawable()
    shapeDrawable.setColor(backgroundColor)
    shapeDrawable.shape = shape
    // The stroke is applied only when both color and width are given. The width is in dp and is
    // truncated to whole pixels.
    strokeColor?.let { color ->
        strokeWidth?.let { width ->
            shapeDrawable.setStroke(DisplayUtils.dpToPx(width).toInt(), color)
        }
    }
    return shapeDrawable
}

/**
 * @property EtColor mock for color
 */
fun Int.EtColor(): Int {
    // Returns the receiver unchanged.
    return this
}
