/*
 * Shows a tutorial step made of an optional icon and optional text. Each view is hidden when its
 * value is missing.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_tutorial_image.view.*

class TutorialImageWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int
        get() = R.layout.widget_tutorial_image

    var icon: Icon? = null
    var text: String? = null
    var accessibilityText: String? = null

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView){
            // Visibility is decided first, so a blank string hides the text view even though it is
            // still assigned below. accessibilityText is applied only when an icon is present.
            textView.visible(!text.isNullOrBlank())
            imageView.visible(icon != null)

            icon?.also {
                imageView.setImageDrawable(it.getDrawable())
                accessibilityText?.also {
                    imageView.contentDescription = it
                }
            }
            text?.also {
                textView.text = it
            }
        }
    }

}
