/*
 * Holds the colours, fonts, spacings and sizes that BlockRenderer reads when it builds widgets.
 * The fields are mutable, so a subclass or a caller can change them. Defaults come from appContext
 * resources, the theme and getDp when an instance is created, so the application context must be
 * ready before that.
 */
package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor

open class BlockConfig {
    var backgroundColor: Int = appContext.getETColor(R.color.transparent)
    var textColor: Int = appContext.getETColor(R.color.black)
    var headerColor: Int = appContext.getETColor(R.color.black)
    var linkColor: Int = appContext.getThemeColor(R.attr.colorAccent)
    /**
     * A null value means unset, and the renderer then falls back: a null separator colour becomes
     * transparent, and a null separator padding is derived from spacePx.
     */
    var separatorColor: Int? = appContext.getThemeColor(R.attr.colorAccent)

    /**
     * renderHeader and renderParagraph apply these fonts only when they are non-null.
     */
    var headerFont: Int? = null
    var regularFont: Int? = null
    var listBulletFont: Int? = null

    var lineSpacing: Float? = 1f

    var horizontalMarginPx: Int = getDp(16)
    var paragraphMarginPx: Int = getDp(6)
    var paragraphTopPx: Int = getDp(2)
    var paragraphBottomPx: Int = getDp(2)
    var separatorPaddingPx: Int? = null
    var topMarginPx: Int = getDp(16)
    var listLeftMarginPx: Int = getDp(24)
    var spacePx: Int = getDp(16)
    var tableCellSpacingPx: Int = getDp(2)
    var separatorSizePx: Float = getDp(0.5f)

    var listBulletFontSize: Int = getDp(18)
    var regularFontSize: Int = getDp(14)


    /**
     * Returns an unscaled size for header level size, which the renderer converts with getDp.
     * Level 1 gives 26 and level 6 gives 16.
     */
    fun headerFontSize(size: Int): Int {
        return 28 - 2 * size
    }
}
