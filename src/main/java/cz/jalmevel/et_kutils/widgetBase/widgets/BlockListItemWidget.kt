/*
 * Binds a list item on top of TextWidgetWithChromeTab, with HTML forced on, and then styles the
 * prefix TextView from the three prefix fields.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor

class BlockListItemWidget : TextWidgetWithChromeTab() {
    override var forceHtml: Boolean = true

    override fun bind(holder: DynamicViewHolder) {
        // The parent's bind runs first, so the prefix settings below are applied after it.
        super.bind(holder)
        holder.itemView.apply {
            // Font and colour change only when their resources are set, while padding and text are
            // written on every bind; a null prefixText leaves the prefix empty.
            if (prefixFontRes != null) {
                findViewById<TextView>(R.id.prefixTextView).typeface	= ResourcesCompat.getFont(context, prefixFontRes!!)
            }
            findViewById<TextView>(R.id.prefixTextView).setPadding(0,0,getDp(16),0)
            prefixColorRes?.let {
                findViewById<TextView>(R.id.prefixTextView).setTextColor(getAppContext().getETColor(it))
            }

            findViewById<TextView>(R.id.prefixTextView).text = prefixText

        }
    }

    var prefixText: String? = null
    var prefixFontRes: Int? = null
    var prefixColorRes: Int? = null

}
