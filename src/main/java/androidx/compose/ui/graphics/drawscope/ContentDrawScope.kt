package androidx.compose.ui.graphics.drawscope

/**
 * A DrawScope that can also draw the content it wraps.
 */
interface ContentDrawScope : DrawScope {
    /**
     * Draw the content that this modifier is modifying.
     */
    fun drawContent()
}
