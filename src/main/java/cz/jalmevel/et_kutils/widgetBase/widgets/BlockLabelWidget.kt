/*
 * Binds one block of text into the layout's labelTextView. Background, text colour, link colour
 * and line spacing are applied only when set. The text size is always applied in pixels. The view,
 * text, link colour and onLinkClick then go to TextWidgetUtils.linkifyTextViewEmails.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.TextWidgetUtils
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/** A paragraph or header of the HTML block renderer: HTML text whose links go to onLinkClick. */
class BlockLabelWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {
    var text: String = ""
    var textColor: Int? = null
    var linkColor: Int? = null
    var backgroundColor: Int? = null
    /**
     * Applied with COMPLEX_UNIT_PX, so this value is used as raw pixels with no further scaling.
     */
    var textSizePx: Int = getDp(14)
    var linespacingMultiplier: Float? = null
    var fontRes: Int? = null
    var onLinkClick: ((url: String, type: Int) -> Boolean)? = null

    override val viewLayoutId: Int get() = R.layout.widget_label_block

    override fun bind(holder: DynamicViewHolder) {
        val labelTextView = holder.itemView.findViewById<TextView>(R.id.labelTextView)
        backgroundColor?.let {
            holder.itemView.setBackgroundColor(it)
        }
        textColor?.let {
            labelTextView.setTextColor(it)
        }
        linkColor?.let {
            labelTextView.setLinkTextColor(it)
        }
        labelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx.toFloat())
        linespacingMultiplier?.let {
            labelTextView.setLineSpacing(0f, it)
        }
        // Assigned even when fontRes is null; a null typeface resets a reused view to the default
        // font.
        labelTextView.typeface = fontRes?.let { ResourcesCompat.getFont(holder.itemView.context, it) }
        // When linkColor is not set, white is passed as the link colour.
        TextWidgetUtils.linkifyTextViewEmails(labelTextView, text, linkColor ?: Color.WHITE, onLinkClick)
    }
}
