/*
 * Binds a dashboard tile: it sets an optional icon, background colour and bubble, then sizes the
 * title text from the tile's computed width. It also builds a rounded background that gets a
 * ripple only when a click listener exists. The first `with` block fills in content and returns
 * the item view, so the chained `run` block styles that same view. The whole expression then
 * yields Unit.
 */
package cz.norvolix.app.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.Floats
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.norvolix.app.R

import kotlinx.android.synthetic.main.widget_norvolix_dashboard.view.*

class NorvolixDashboardWidget : BasicDashboardWidget() {
    override val viewLayoutId = R.layout.widget_norvolix_dashboard

    // Parsed by Color.parseColor on each bind, so a malformed string throws
    // IllegalArgumentException; null leaves the view's background as it was.
    var backgroundColorHex: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) =
        with(holder.itemView) {
            // When iconUrl is null the image view is not touched at all.
            iconUrl?.let {
                iconAppCompactImageView.setImageDrawable(
                    Icon(
                        it,
                        tint
                    ).getDrawable()
                )
            }

            backgroundColorHex?.let { setBackgroundColor(Color.parseColor(it)) }

            // Both null and empty text hide the bubble; GONE also removes it from layout, so it
            // takes no space.
            bubbleText.let { bubbleText ->
                if (bubbleText.isNullOrEmpty()) {
                    bubbleCardView.visibility = View.GONE
                } else {
                    bubbleCardView.visibility = View.VISIBLE
                    bubbleTextView.text = bubbleText
                }
            }

            // Returning the item view makes it the receiver of the chained run block below.
            this
        }.run {
            // text size scales with the tile width without the container's horizontal margins
            val totalPaddingPx = run {
                // A margin counts only if the layout params are MarginLayoutParams; otherwise it
                // adds 0.
                val leftMarginPx = (containerCoordinatorLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.leftMargin ?: 0
                val rightMarginPx = (containerCoordinatorLayout.layoutParams as? ViewGroup.MarginLayoutParams)?.rightMargin ?: 0
                leftMarginPx + rightMarginPx
            }
            // The constant is multiplied by the dp width left after margins, e.g. a constant of
            // 0.08 on 200 dp gives 16 dp text.
            val textSizeDp = Floats.get(R.dimen.text_tile_constant) * DisplayUtils.pxToDp(computedWidth - totalPaddingPx)

            with(textView) {
                text = section.title
                typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
                // DIP units are not scaled by the user's font-size setting, unlike SP.
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp)
                setLineSpacing(0f, 1.16f)
                setTextColor(appContext.getThemeColor(R.attr.tileTextColor))
            }

            val tileDrawable = GradientDrawable().apply {
                cornerRadius = 20f.dp
                setColor(appContext.getThemeColor(R.attr.tileBackgroundColor))
            }

            // The ripple wraps the rounded tile drawable only for clickable tiles.
            if (onClickListener != null) {
                backgroundView.background = DrawableUtils.getRippleDrawable(appContext.getETColor(R.color.ripple), tileDrawable)

                // View.foreground is only available from API 23 (M), hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) holder.itemView.foreground = null
            } else {
                backgroundView.background = tileDrawable
            }

            xGuideline.setGuidelinePercent(c.bubbleXPercent)
            yGuideline.setGuidelinePercent(c.bubbleYPercent)
            // This explicit Unit makes bind's expression body return Unit, not the view.
            Unit
        }
}
