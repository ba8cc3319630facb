/*
 * Fills a recycled dashboard tile view from the inherited widget state: iconUrl and tint,
 * bubbleText, section.title, computedWidth and onClickListener. bind looks up each child by id
 * inside holder.itemView and sets it on every call, so a recycled view picks up the current item's
 * icon, badge and title. The title's size is scaled from computedWidth minus the container's side
 * margins, so it follows the tile's width. A clickable tile gets a ripple over its rounded
 * background, and a non-clickable one gets the plain background.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV4 : BasicDashboardWidget() {
    override val viewLayoutId: Int
        get() = R.layout.widget_dashboard4

    /**
     * Hex color string for the whole tile; null leaves the item view's background as it is, and a
     * string Color.parseColor cannot read makes bind throw IllegalArgumentException.
     */
    var backgroundColorHex: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            // The icon is rebuilt from iconUrl and tint on each bind; when iconUrl is null the
            // image view keeps the drawable it already holds.
            iconUrl?.let {
                val icon = Icon(it, tint)
                findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon.getDrawable())
            }

            backgroundColorHex?.let {
                setBackgroundColor(Color.parseColor(it))
            }

            // The badge shows only for non-null, non-empty text; otherwise GONE removes it from
            // the layout instead of leaving a blank gap.
            if(bubbleText!=null && bubbleText!="") {
                findViewById<CardView>(R.id.bubbleCardView).visibility = View.VISIBLE
                findViewById<TextView>(R.id.bubbleTextView).text = bubbleText.toString()
            } else {
                findViewById<CardView>(R.id.bubbleCardView).visibility = View.GONE
            }


            // The safe cast gives null when the container's params carry no margins, and both
            // margins then count as 0.
            val margins = findViewById<ConstraintLayout>(R.id.containerCoordinatorLayout).layoutParams as? ViewGroup.MarginLayoutParams
            val startMargin = margins?.leftMargin ?: 0
            val endMargin = margins?.rightMargin ?: 0
            val allMargins = startMargin + endMargin

            // Worked example with an assumed constant of 0.1: computedWidth 400px minus 16+16px
            // margins is 368px, which at density 2 is 184dp, giving an 18.4dp title.
            val textSize = Floats.get(R.dimen.text_tile_constant) * DisplayUtils.pxToDp(computedWidth - allMargins)

            findViewById<TextView>(R.id.textView).apply {
                text = section.title
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
                setLineSpacing(0f, 1.16f)
                setTextColor(appContext.getThemeColor(R.attr.tileTextColor))
            }

            val bg = GradientDrawable().apply {
                cornerRadius = getDp(16f)
                setColor(appContext.getThemeColor((R.attr.tileBackgroundColor)))
            }


            // When clickable, the ripple wraps the same rounded bg, so the press feedback keeps
            // the 16dp corners.
            if (onClickListener != null) {
                findViewById<View>(R.id.backgroundView).setBackground(DrawableUtils.getRippleDrawable(appContext.getETColor(cz.jalmevel.et_kutils.R.color.ripple), bg))
                // View.setForeground exists only from API 23 (M), so the call is guarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemView.setForeground(null)
                }
            } else {
                findViewById<View>(R.id.backgroundView).setBackground(bg)
            }
            findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
            findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)
        }
    }

}
