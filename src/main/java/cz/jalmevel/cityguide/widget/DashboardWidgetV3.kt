/*
 * Binds the third dashboard tile layout from iconUrl, section, tint and bubbleText, which are
 * declared outside this class, plus its own background color string. It then sets two guidelines
 * from c.bubbleXPercent and c.bubbleYPercent.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Guideline

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class DashboardWidgetV3 : BasicDashboardWidget() {

    override val viewLayoutId: Int = R.layout.widget_dashboard3
    var backgroundColorHex: String? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView
        if(iconUrl != null){
            // iconUrl only decides whether this branch runs, and the drawable itself is built from
            // section.iconUrl and tint.
            val icon = Icon(section.iconUrl, tint)
            view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon.getDrawable())
        }

        backgroundColorHex?.let {
            view.setBackgroundColor(Color.parseColor(it))
        }

        // An empty bubbleText still shows the bubble, and only null hides it.
        if(bubbleText != null){
            view.findViewById<CardView>(R.id.bubbleCardView).setVisibility(View.VISIBLE)
            view.findViewById<TextView>(R.id.bubbleTextView).setText(bubbleText)
        } else {
            view.findViewById<CardView>(R.id.bubbleCardView).setVisibility(View.GONE)
        }

        // Guideline percents are fractions of the parent from 0 to 1. They are reapplied on every
        // bind, whether or not the bubble is visible.
        view.findViewById<Guideline>(R.id.xGuideline).setGuidelinePercent(c.bubbleXPercent)
        view.findViewById<Guideline>(R.id.yGuideline).setGuidelinePercent(c.bubbleYPercent)
    }

}
