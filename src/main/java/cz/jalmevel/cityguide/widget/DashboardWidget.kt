/*
 * Binds a dashboard tile from three optional fields: an icon, a background color string and a
 * bubble count. An unset icon or color leaves that part of the view unchanged, while an unset
 * count hides the bubble.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class DashboardWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_dashboard
    var backgroundColorHex: String? = null
    var icon: Icon? = null
    var bubbleCount: Int? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView
        if(icon != null){
            view.findViewById<AppCompatImageView>(R.id.iconAppCompactImageView).setImageDrawable(icon!!.getDrawable())
        }

        backgroundColorHex?.let {
            // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
            // malformed hex value fails the bind.
            view.setBackgroundColor(Color.parseColor(it))
        }

        // A count of 0 still shows the bubble with "0", and only null hides it.
        if(bubbleCount != null){
            view.findViewById<CardView>(R.id.bubbleCardView).setVisibility(View.VISIBLE)
            view.findViewById<TextView>(R.id.bubbleTextView).setText(bubbleCount.toString())
        } else {
            view.findViewById<CardView>(R.id.bubbleCardView).setVisibility(View.GONE)
        }
    }

}
