/*
 * Builds Android framework graphics and text objects through static factories: blend-mode color
 * filters, RGB color spaces, render nodes, boring layouts and grapheme cluster segment finders.
 * Each method passes its arguments unchanged, in the same order, to one platform constructor and
 * returns the new object. The object holds no state, so calls can come in any order. The overloads
 * of m differ only in their parameter lists.
 */
package androidx.compose.ui.graphics

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.ColorSpace
import android.graphics.RenderNode
import android.text.BoringLayout
import android.text.GraphemeClusterSegmentFinder
import android.text.Layout
import android.text.TextPaint
import android.text.TextUtils
import java.util.function.DoubleUnaryOperator

object `Api26Bitmap$$ExternalSyntheticApiModelOutline1` {

    @JvmStatic
    fun m(color: Int, mode: BlendMode): BlendModeColorFilter {
        val blendModeColorFilter = BlendModeColorFilter(color, mode)
        return blendModeColorFilter
    }

    /**
     * Parameter order a through g is passed straight to TransferParameters. The framework
     * constructor throws IllegalArgumentException if the set is invalid.
     */
    @JvmStatic
    fun m(
        a: Double,
        b: Double,
        c: Double,
        d: Double,
        e: Double,
        f: Double,
        g: Double,
    ): ColorSpace.Rgb.TransferParameters {
        val transferParameters = ColorSpace.Rgb.TransferParameters(a, b, c, d, e, f, g)
        return transferParameters
    }

    @JvmStatic
    fun m(
        name: String,
        primaries: FloatArray,
        whitePoint: FloatArray,
        transferParameters: ColorSpace.Rgb.TransferParameters,
    ): ColorSpace.Rgb {
        val rgb = ColorSpace.Rgb(name, primaries, whitePoint, transferParameters)
        return rgb
    }

    /**
     * Takes the transfer functions as operators instead of coefficients. The framework rejects a
     * min that is not below max.
     */
    @JvmStatic
    fun m(
        name: String,
        primaries: FloatArray,
        whitePoint: FloatArray,
        oetf: DoubleUnaryOperator,
        eotf: DoubleUnaryOperator,
        min: Float,
        max: Float,
    ): ColorSpace.Rgb {
        val rgb = ColorSpace.Rgb(name, primaries, whitePoint, oetf, eotf, min, max)
        return rgb
    }

    @JvmStatic
    fun m(name: String): RenderNode {
        val renderNode = RenderNode(name)
        return renderNode
    }

    /**
     * A null ellipsize leaves the text unellipsized. ellipsizedWidth is passed through even when
     * ellipsize is null.
     */
    @JvmStatic
    fun m(
        text: CharSequence,
        paint: TextPaint,
        width: Int,
        alignment: Layout.Alignment,
        spacingMult: Float,
        spacingAdd: Float,
        metrics: BoringLayout.Metrics,
        includePad: Boolean,
        ellipsize: TextUtils.TruncateAt?,
        ellipsizedWidth: Int,
        useFallbackLineSpacing: Boolean,
    ): BoringLayout {
        val boringLayout = BoringLayout(text, paint, width, alignment, spacingMult, spacingAdd, metrics, includePad, ellipsize, ellipsizedWidth, useFallbackLineSpacing)
        return boringLayout
    }

    @JvmStatic
    fun m(text: CharSequence, paint: TextPaint): GraphemeClusterSegmentFinder {
        val graphemeClusterSegmentFinder = GraphemeClusterSegmentFinder(text, paint)
        return graphemeClusterSegmentFinder
    }

    // Intentionally empty.
    @JvmStatic
    fun m() {
    }

    @JvmStatic
    fun `m$1`() {
    }

    @JvmStatic
    fun `m$2`() {
    }

    @JvmStatic
    fun `m$3`() {
    }
}
