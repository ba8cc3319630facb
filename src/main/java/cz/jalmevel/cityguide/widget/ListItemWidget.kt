/*
 * Provides a plain list-row widget and an image-view padding helper. On every bind the row hides
 * the progress, bubble and background-thumbnail views, so a recycled view does not keep them. It
 * prefers a drawable built from iconUrl over the icon field. getHash joins itemGuid, title,
 * subtitle and iconUrl with '|' and leaves the icon out.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Takes one value for all four sides, or four or more values in left, top, right, bottom order;
 * entries past the fourth are ignored. Sizes 0, 2 and 3 throw. For example, listOf(8) pads 8 on
 * every side.
 */
fun AppCompatImageView.setPadding(p: List<Int>) {
    if (p.size == 1) {
        p.first().let {
            this.setPadding(it, it, it, it)
        }
    } else if (p.size >= 4) {
        this.setPadding(p[0], p[1], p[2], p[3])
    } else {
        throw Exception("Unsupported size for padding")
    }
}

/**
 * Plain list row of an item: icon (from [icon], or from [iconUrl] when it is set), title, subtitle and an arrow.
 */
class ListItemWidget(id2: Long) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(id2, id2.toString()) {

    var itemGuid: Long? = null
    var titleText: String = ""
    var subtitleText: String = ""
    var icon: Icon? = null
    var iconUrl: String? = null

    override val viewLayoutId = R.layout.widget_listitem_v2

    override fun getHash(): String = "$itemGuid|$titleText|$subtitleText|$iconUrl"

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val view = holder.itemView

        view.findViewById<TextView>(R.id.textTitle).text = titleText
        view.findViewById<TextView>(R.id.textTitle).setTextColor(appContext.getThemeColor(R.attr.listItemTitleColor))
        view.findViewById<TextView>(R.id.textSubtitle).text = subtitleText
        view.findViewById<TextView>(R.id.textSubtitle).visible(subtitleText.isNotEmpty())

        // The safe calls skip any of these three views that the layout does not contain.
        view.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        view.findViewById<CardView>(R.id.bubbleCardView)?.visible(false)
        view.findViewById<TextView>(R.id.textBubble)?.visibility = View.GONE
        view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)

        // A non-null iconUrl builds a new Icon tinted with the theme's listItemIconTintColor. If
        // iconUrl or that drawable is null, the plain icon is used, and with no drawable at all
        // the thumbnail is hidden.
        val drawable = iconUrl?.let { Icon(it, appContext.getThemeColor(R.attr.listItemIconTintColor)).getDrawable() }
            ?: icon?.getDrawable()
        view.findViewById<AppCompatImageView>(R.id.imageThumb).visible(drawable != null)
        view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(drawable)
        view.findViewById<AppCompatImageView>(R.id.imgArrow).visible(true)
    }
}
