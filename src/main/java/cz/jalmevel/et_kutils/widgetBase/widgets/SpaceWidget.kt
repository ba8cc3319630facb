/*
 * Describes an empty row used as a spacer or divider, by default 1 dp high, without margins,
 * transparent and not important for accessibility; bind applies these to the row view.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.view.ViewGroup

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor

class SpaceWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int get() = R.layout.widget_space
    override var importantForAccessibility: Int = View.IMPORTANT_FOR_ACCESSIBILITY_NO

    var heightPx: Int = getDp(1)
    var marginLeftPx: Int = getDp(0)
    var marginRightPx: Int = getDp(0)
    var marginTopPx: Int = getDp(0)
    var marginBottomPx: Int = getDp(0)

    var backgroundColor: Int = getAppContext().getETColor(R.color.transparent)

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.run {
            layoutParams.height = heightPx
            // Margins apply only when the row's layout params support them; the height was already
            // set on that same object.
            val params = layoutParams as? ViewGroup.MarginLayoutParams
            params?.setMargins(marginLeftPx, marginTopPx, marginRightPx, marginBottomPx)
            // Reassigning the params makes the view request a new layout.
            layoutParams = params
            setBackgroundColor(backgroundColor)
        }
    }

}
