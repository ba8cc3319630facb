/*
 * Shows a placeholder list widget with a text and an optional icon. Callers set text and iconRes
 * before binding, and bind fills the inflated layout each time it runs.
 */
package cz.jalmevel.et_kutils.defects

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class NoDefectsWidget(idStr: String = "") : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L,
    idStr
) {
    override val viewLayoutId: Int
        get() = R.layout.widget_no_defects

    var iconRes: Int? = null
    var text: String? = null

    override fun bind(holder: DynamicViewHolder) {
        val itemView = holder.itemView
        // A null text clears the text view.
        itemView.findViewById<TextView>(R.id.textView).text = text
        // With an icon, the image view is shown with the drawable loaded through getETDrawable
        // using the theme's primary color. Without one it is set to GONE and takes no space.
        // Because both branches set visibility, a reused view never keeps its old state.
        iconRes?.let {
            itemView.findViewById<ImageView>(R.id.imageAppCompatImageView).visibility =
                View.VISIBLE
            itemView.findViewById<ImageView>(R.id.imageAppCompatImageView).setImageDrawable(
                appContext.getETDrawable(
                    it,
                    appContext.getThemeColor(R.attr.colorPrimary)
                )
            )
        } ?: run {
            itemView.findViewById<ImageView>(R.id.imageAppCompatImageView).visibility = View.GONE
        }
    }

    override var weight: Int? = 1
}
