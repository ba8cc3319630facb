/*
 * Section header row with optional right-hand action text. bind sets the title and the action
 * text, hides the divider on the first header, and resizes both texts from dimension resources
 * when RC.hasScalableFont is true.
 */
package cz.jalmevel.cityguide.widget

import android.util.TypedValue

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import kotlinx.android.synthetic.main.widget_listitem_header.view.*

class ListItemWidgetHeader(val first: Boolean = false, id2: Long = -1L) : MyDynamicWidget<DynamicViewHolder>(id2, id2.toString()) {
    override val viewLayoutId = R.layout.widget_listitem_header
    var text: String = ""
    var rightText: String? = null
    var rightClick: (() -> (Unit))? = null
    override var accessibilityIsHeader: Boolean = true


    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.let { view ->
            view.showAll.text = rightText

            // The whole row takes the click, but rightClick fires only while rightText is
            // non-empty, which is also when the action card is shown.
            view.contentLinearLayout.setOnClickListener { if (!rightText.isNullOrEmpty()) rightClick?.invoke() }
            view.showAllCardView.visible(!rightText.isNullOrEmpty())

            view.textView.text = text // html

            view.divider.visible(!first)

            if (RC.hasScalableFont) {
                // The dimension is read in pixels, converted with pxToDp and applied in SP units,
                // so the system font scale applies on top of it.
                view.textView.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getAppContext().resources.getDimension(R.dimen.text_bigger2).pxToDp
                )
                view.showAll.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getAppContext().resources.getDimension(R.dimen.text_normal).pxToDp
                )
            }
        }
    }

    // Concatenates with no separator, so a null rightText appends the text null.
    override fun getHash(): String {
        return text + rightText
    }
}
