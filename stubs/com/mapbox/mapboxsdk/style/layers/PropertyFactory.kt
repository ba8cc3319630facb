// Stand-in for the Mapbox Maps SDK v9 PropertyFactory (com.mapbox.mapboxsdk.style.layers): builds the layer property values the code sets.
package com.mapbox.mapboxsdk.style.layers

import androidx.annotation.ColorInt
import com.mapbox.mapboxsdk.style.expressions.Expression

object PropertyFactory {
    internal const val VISIBILITY = "visibility"

    @JvmStatic
    fun visibility(value: String): PropertyValue<String> = PropertyValue(VISIBILITY, value)

    @JvmStatic
    fun iconImage(value: String): PropertyValue<String> = PropertyValue("icon-image", value)

    @JvmStatic
    fun iconImage(expression: Expression): PropertyValue<Expression> = PropertyValue("icon-image", expression)

    @JvmStatic
    fun iconAllowOverlap(value: Boolean): PropertyValue<Boolean> = PropertyValue("icon-allow-overlap", value)

    @JvmStatic
    fun iconAnchor(value: String): PropertyValue<String> = PropertyValue("icon-anchor", value)

    @JvmStatic
    fun iconSize(expression: Expression): PropertyValue<Expression> = PropertyValue("icon-size", expression)

    @JvmStatic
    fun lineWidth(value: Float): PropertyValue<Float> = PropertyValue("line-width", value)

    @JvmStatic
    fun lineColor(@ColorInt value: Int): PropertyValue<String> = PropertyValue("line-color", rgba(value))

    @JvmStatic
    fun fillColor(@ColorInt value: Int): PropertyValue<String> = PropertyValue("fill-color", rgba(value))

    /** A colour as the style spec writes it, as the SDK's ColorUtils.colorToRgbaString does. */
    private fun rgba(@ColorInt color: Int): String {
        // The alpha keeps Kotlin's full float text: 0xFF gives 1.0 and 0x80 gives 0.5019608. The
        // SDK formats it to at most three decimals.
        val alpha = (color ushr 24 and 0xFF) / 255f
        return "rgba(${color shr 16 and 0xFF}, ${color shr 8 and 0xFF}, ${color and 0xFF}, $alpha)"
    }
}
