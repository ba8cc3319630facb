/*
 * A header row that shows `text`. Its id serves both as the numeric id and, as a string, as the
 * second constructor argument. It scales the font when enabled and reports itself to accessibility
 * as a header.
 */
package cz.norvolix.app.widgets

import android.util.TypedValue

import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.norvolix.app.R

import kotlinx.android.synthetic.main.widget_norvolix_header.view.*

class NorvolixHeaderWidget(id: Long = -1L) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id, id.toString()) {
    override val viewLayoutId = R.layout.widget_norvolix_header

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) = with(holder.itemView) {
        // The default binding runs first, and the text is applied afterwards.
        super.bindDefault(holder)

        textView.text = text

        // dynamically resize text view
        if (RC.hasScalableFont) textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appContext.resources.getDimension(R.dimen.text_bigger2).pxToDp)
    }

    // The hash is the text alone, so two headers with equal text hash alike.
    override fun getHash(): String = text

    var text = ""

    override var accessibilityIsHeader: Boolean = true
}
