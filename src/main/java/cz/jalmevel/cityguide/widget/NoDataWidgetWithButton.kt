/*
 * Fills a no-data layout with a message, an optional tinted icon and one button, using the public
 * fields that callers set before bind. Each bind rewrites the text, icon visibility, button label
 * and click listener, so a reused holder keeps nothing from an earlier bind.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.button.MaterialButton

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class NoDataWidgetWithButton: MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
) {
    override val viewLayoutId = R.layout.widget_no_data_with_button
    override var weight: Int? = 1
    var text: String? = null
    var iconRes: Int? = null
    var tintColorRes: Int = R.color.black
    var buttonText: String = ""
    var buttonOnClick: () -> Unit = {}

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.textView).text = text

            // The icon is tinted with tintColorRes. With no icon, the image view is set to GONE so
            // it takes no space.
            iconRes?.let {
                findViewById<ImageView>(R.id.imageAppCompatImageView).run {
                    visibility = View.VISIBLE
                    setImageDrawable(getAppContext().getETDrawable(it, getAppContext().getETColor(tintColorRes)))
                }
            } ?: run {
                findViewById<ImageView>(R.id.imageAppCompatImageView).run {
                    visibility = View.GONE
                }
            }

            findViewById<MaterialButton>(R.id.roundedButton).run {
                text = buttonText
                // The listener reads buttonOnClick when the button is clicked, so a later change
                // to the field takes effect without rebinding.
                setOnClickListener { buttonOnClick() }
            }
        }
    }
}
