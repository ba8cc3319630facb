/*
 * Renders one row of a grouped list, where isFirst and isLast decide how the row joins its
 * neighbours: vertical padding, the separator and which corners are rounded. bindDefault clears
 * inner vertical padding before applying it to the row container. bind sets the texts, an optional
 * start icon and an end icon shown only when a click listener exists. It also sets a rounded
 * background that gains a ripple when the row is clickable.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class CardContentWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_card_history

    var title: String = ""
    var subtitle: String = ""
    var icon: Icon? = null
    var isFirst: Boolean = false
    var isLast: Boolean = false

    override fun bindDefault(holder: MyDynamicWidget.DynamicViewHolder) {
        // The first row keeps top padding, the last keeps bottom padding, and middle rows keep
        // neither, so stacked rows touch. When both flags are true, only bottom padding is cleared
        // because isFirst is checked first.
        if (isFirst) {
            paddingBottomPx = 0
        } else if (isLast) {
            paddingTopPx = 0
        } else {
            paddingTopPx = 0
            paddingBottomPx = 0
        }

        holder.isSwipeable = swipeable
        holder.itemView.importantForAccessibility = importantForAccessibility
        holder.itemView.setBackgroundColor(bgColor ?: Defaults.backgroundColor)
        holder.itemView.setPadding(
            paddingLeftPx ?: Defaults.paddingLeft,
            paddingTopPx ?: Defaults.paddingTop,
            paddingRightPx ?: Defaults.paddingTop,
            paddingBottomPx ?: Defaults.paddingBottom)
        holder.itemView.contentDescription = accessibilityContentDescription
    }

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.titleTextView).text = title
            findViewById<TextView>(R.id.subtitleTextView).text = subtitle

            if (isFirst) {
                paddingBottomPx = 0
            } else if (isLast) {
                paddingTopPx = 0
            } else {
                paddingTopPx = 0
                paddingBottomPx = 0
            }

            findViewById<AppCompatImageView>(R.id.startIconImageView).visible(icon != null)
            findViewById<AppCompatImageView>(R.id.startIconImageView).setImageDrawable(icon?.getDrawable())
            findViewById<AppCompatImageView>(R.id.endIconImageView).visible(onClickListener != null)

            // Every row except the first shows the separator view.
            findViewById<View>(R.id.separatorView).visible(!isFirst)

            val gradientDrawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(Color.parseColor("#F2F2F7"))
                // cornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left. So isFirst rounds the top two corners and isLast the bottom two, by
                // 20 dp each, and a row with both flags is rounded on all four.
                val radius = if (isFirst) 20f.getDp() else 0f.getDp()
                val radius2 = if (isLast) 20f.getDp() else 0f.getDp()
                cornerRadii = floatArrayOf(
                    radius, radius, radius, radius,
                    radius2, radius2, radius2, radius2)
            }

            findViewById<LinearLayout>(R.id.contentLinearLayout).setOnClickListener(onClickListener)

            // Reading cornerRadii back from gradientDrawable needs API 24, so below that, or
            // without a listener, the row gets the plain rounded fill and no ripple.
            if (onClickListener != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val rippleColor = ColorStateList.valueOf(Color.parseColor("#22000000"))
                val backgroundDrawable = GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(Color.WHITE)
                    cornerRadii = gradientDrawable.cornerRadii
                }
                // The ripple draws over gradientDrawable and is masked by a drawable with the same
                // radii, which keeps it inside the rounded shape.
                val rippleDrawable = RippleDrawable(
                    rippleColor,
                    gradientDrawable,
                    backgroundDrawable)
                findViewById<LinearLayout>(R.id.contentLinearLayout).background = rippleDrawable
            } else {
                findViewById<LinearLayout>(R.id.contentLinearLayout).background = gradientDrawable
            }
        }
    }

}
