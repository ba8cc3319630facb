/*
 * Binds one survey row into the list-item layout widget_listitem_v2: title in the theme's list
 * title colour, subtitle hidden when blank, and the icon as thumbnail with the arrow shown. It
 * passes -1 as the numeric id and idStr as the string id. getHash covers both texts and the icon's
 * hash code.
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
 * Row of the survey list: state icon (new, unfinished, answered, locked), title and the date range as subtitle.
 */
class Survey2Widget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idStr) {

    var titleText: String = ""
    var subtitleText: String = ""
    var icon: Icon? = null

    override val viewLayoutId = R.layout.widget_listitem_v2

    override fun getHash(): String = "$titleText|$subtitleText|${icon?.hashCode()}"

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)
        val view = holder.itemView

        view.findViewById<TextView>(R.id.textTitle).text = titleText
        view.findViewById<TextView>(R.id.textTitle).setTextColor(appContext.getThemeColor(R.attr.listItemTitleColor))
        view.findViewById<TextView>(R.id.textSubtitle).text = subtitleText
        view.findViewById<TextView>(R.id.textSubtitle).visible(subtitleText.isNotBlank())

        // Progress bar, bubble and thumbnail background are hidden on every bind; the views looked
        // up with ?. are allowed to be missing from the layout.
        view.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        view.findViewById<CardView>(R.id.bubbleCardView)?.visible(false)
        view.findViewById<TextView>(R.id.textBubble)?.visibility = View.GONE
        view.findViewById<AppCompatImageView>(R.id.imageThumbBg).visible(false)
        // A null icon clears the thumbnail image.
        view.findViewById<AppCompatImageView>(R.id.imageThumb).setImageDrawable(icon?.getDrawable())
        view.findViewById<AppCompatImageView>(R.id.imgArrow).visible(true)
    }
}
