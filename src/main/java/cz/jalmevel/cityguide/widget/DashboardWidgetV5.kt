/*
 * Fills a recycled dashboard tile view whose background is a bitmap rather than a color shape. The
 * bitmap is backgroundBitmap, or the RC_UI tile icon when that is null. It is optionally run
 * through BitmapUtils.doShadow and then set on imageTileBg, wrapped in a ripple when
 * onClickListener is set. The title and its width-scaled size, the icon and the guideline
 * positions are set as in the other dashboard tiles. The pill-shaped badge takes its fill and text
 * colors from RC_UI.colors.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.graphics.drawable.toBitmap

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.et_kutils.BitmapUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV5 : BasicDashboardWidget() {
    override val viewLayoutId: Int
        get() = R.layout.widget_dashboard6

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {

            // When iconUrl is null the image view keeps whatever drawable it already holds.
            iconUrl?.let {
                val icon = Icon(it, tint)
                findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon.getDrawable())
            }


            // A failed cast means no margins, so both sides count as 0 and the full computedWidth
            // is used.
            val margins = findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams
            val startMargin = margins?.leftMargin ?: 0
            val endMargin = margins?.rightMargin ?: 0
            val allMargins = startMargin + endMargin

            // The size in dp is the constant times the usable width in dp. For example, with an
            // assumed constant of 0.1, 368px of width at density 2 is 184dp, giving 18.4dp.
            findViewById<TextView>(R.id.textView).setTextSize(TypedValue.COMPLEX_UNIT_DIP, Floats.get(R.dimen.text_tile_constant) * DisplayUtils.pxToDp(computedWidth - allMargins))
            findViewById<TextView>(R.id.textView).text = section.title
            // The theme's tileTextColor is used only when colorFromRGB returns null for the fixed
            // string; otherwise the fixed color wins.
            findViewById<TextView>(R.id.textView).setTextColor(ColorsUtils.colorFromRGB("000000") ?: appContext.getThemeColor((R.attr.tileTextColor)))

            // Tile Background
            var computedBackgroundBitmap = backgroundBitmap ?: RC_UI.getTileIcon().getDrawable().toBitmap()

            // Shadow
            if (c.tileBackgroundShadowSize > 0) {
                // doShadow returns a bitmap that replaces the computed one; a size of 0 or less
                // keeps the bitmap as it is.
                computedBackgroundBitmap = BitmapUtils.doShadow(computedBackgroundBitmap, c.tileBackgroundShadowSize)
            }

            findViewById<AppCompatImageView>(R.id.imageTileBg).setBackgroundColor(Color.TRANSPARENT)


            // The guideline percents place the badge inside the tile and are reapplied on every
            // bind.
            findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
            findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)

            // The badge is visible only for non-null, non-empty text; otherwise GONE takes it out
            // of the layout.
            if (bubbleText != null && bubbleText!="") {
                findViewById<TextView>(R.id.textBubble).apply {
                    visibility = View.VISIBLE
                    setBackground(GradientDrawable().apply {
                        shape = GradientDrawable.RECTANGLE
                        // A 999dp radius is larger than half of any badge height, so the rectangle
                        // draws as a pill.
                        cornerRadius = getDp(999f)
                        // The fill is set only when a badge color string exists and colorFromRGB
                        // can parse it; the text color below follows the same rule.
                        RC_UI.colors.badgeBackgroundColor?.let { ColorsUtils.colorFromRGB(it)?.let { setColor(it) } }
                    })
                    text = bubbleText.toString()
                    RC_UI.colors.badgeTintColor?.let { ColorsUtils.colorFromRGB(it)?.let { setTextColor(it) } }
                }

            } else {
                findViewById<TextView>(R.id.textBubble).visibility = View.GONE
            }

            // Both branches draw the same computed bitmap; only the clickable one wraps it in a
            // ripple for press feedback.
            if (onClickListener != null) {
                findViewById<AppCompatImageView>(R.id.imageTileBg).setBackground(DrawableUtils.getRippleDrawable(appContext.getETColor(cz.jalmevel.et_kutils.R.color.ripple), BitmapDrawable(appContext.resources, computedBackgroundBitmap)))
                // View.setForeground exists only from API 23 (M), hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.setForeground(null)
                }
            } else {
                findViewById<AppCompatImageView>(R.id.imageTileBg).setBackground(BitmapDrawable(appContext.resources, computedBackgroundBitmap))
            }
            BitmapDrawable(appContext.resources, computedBackgroundBitmap)


        }

    }
}
