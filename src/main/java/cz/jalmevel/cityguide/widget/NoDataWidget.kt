/*
 * Shows an empty-state row whose text is always set. The icon appears only when iconRes is given,
 * and it is tinted with tintColorRes, which defaults to the primary colour. weight is overridden
 * to 1 for the base widget.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NoDataWidget(): MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_no_data

    override var weight: Int? = 1

    var text: String? = null
    var iconRes: Int? = null
    var tintColorRes: Int = R.color.colorPrimary

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.textView).text = text

            // The elvis branch runs only when iconRes is null, because let here returns Unit and
            // never null. The trailing parentheses invoke the lambda, which hides the image so a
            // recycled view does not keep an old icon.
            iconRes?.let {
                findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.imageAppCompatImageView).setImageDrawable(
                    appContext.getETDrawable(it, appContext.getETColor(tintColorRes))
                )
            } ?: {
                findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.GONE
            }()
        }
    }
}
