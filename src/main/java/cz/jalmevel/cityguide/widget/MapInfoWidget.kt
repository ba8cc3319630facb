/*
 * Shows a title and a subtitle on the map info layout. Callers set the two properties, and bind
 * copies them into the view each time a holder is bound.
 */
package cz.jalmevel.cityguide.widget

import android.text.Html
import android.widget.TextView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class MapInfoWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_map_info


    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        with(holder.itemView){
            findViewById<TextView>(R.id.titleTextView).text = title
            // The subtitle is parsed as HTML, and a null subtitle becomes an empty string.
            findViewById<TextView>(R.id.subtitleTextView).text = Html.fromHtml(subtitle?:"")
        }
    }

    var title: String? = null
    var subtitle: String? = null

}
