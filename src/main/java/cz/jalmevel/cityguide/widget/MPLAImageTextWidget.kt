/*
 * Binds a row made of an icon from iconRes and a text, colouring the text with textColor when it
 * is not null.
 */
package cz.jalmevel.cityguide.widget

import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MPLAImageTextWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_mpla_image_text

    var iconRes: Int = R.drawable.icon_penize_thoseo

    var text: String = ""

    /**
     * Null when appContext is null or when getThemeColor gives null; a null colour leaves the text
     * colour the view already has.
     */
    var textColor: Int? = appContext?.getThemeColor(R.attr.gray_darker)

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.run {
            // The drawable is looked up from iconRes on every bind, so a changed iconRes shows at
            // the next bind.
            findViewById<AppCompatImageView>(R.id.iconImageView).setImageDrawable(
                appContext?.getETDrawable(
                    iconRes
                )
            )
            findViewById<TextView>(R.id.textView).text = text
            textColor?.let {
                findViewById<TextView>(R.id.textView).setTextColor(it)
            }
        }

    }
}
