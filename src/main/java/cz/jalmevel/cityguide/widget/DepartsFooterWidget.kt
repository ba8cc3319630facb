/*
 * A departures footer that shows the last update time, the url as an HTML link, and a logo. A tap
 * on the logo container opens the url in a custom tab colored with the theme's primary color. The
 * widget reports itself as not countable for accessibility lists.
 */
package cz.jalmevel.cityguide.widget

import android.os.Build
import android.text.Html
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import java.util.Date

class DepartsFooterWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {
    override val accessibilityListCountable: Boolean get() = false
    var logo = R.drawable.icon_ropid
    var date = Date()
    var url = "www.pid.cz"

    override val viewLayoutId = R.layout.widget_departs_footer
    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        // The time is formatted as HH:mm:ss on a 24-hour clock, with no date part.
        view.findViewById<TextView>(R.id.txtUpdateDate).text = "Poslední aktualizace: ${date.toString("HH:mm:ss")}"
        ("<a href=\"" + url + "\">" + url + "</a>").let {
            view.findViewById<TextView>(R.id.txtUrl).text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(it)
            }
        }

        view.findViewById<ImageView>(R.id.imgLogo).setImageResource(logo)

        view.findViewById<LinearLayout>(R.id.logoContainer)
                .setOnClickListener {
                    // this.url is read at tap time, so a url changed after bind is the one opened.
                    ChromeTabUtils.launch( this.url, appContext.getThemeColor(R.attr.primaryEtColor) )
                }
    }

}
