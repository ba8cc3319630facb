/*
 * Fills one list row from plain fields that the caller sets before binding: a title, an optional
 * subtitle, a number, a delay text in its own colour, and an icon at the end of the title when
 * accesible is true. bind copies every field into the views found in the holder, so each bind
 * overwrites what an earlier bind left there. When RC.hasScalableFont is set, the title, delay and
 * subtitle text sizes are also reset from dimension resources.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.util.TypedValue
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getPxToDp
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ListItemWidgetMHD : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_listitem_mhd

    var titleText: String = ""

    var subtitleText: String = ""

    var busNumber: String = ""

    var delayText: String = ""

    var accesible: Boolean = false

    var delayColor: Int = Color.parseColor("#FF0000")

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        super.bindDefault(holder)
        holder.itemView.run {
            findViewById<TextView>(R.id.textTitle).text = titleText
            // An empty subtitle hides its view instead of showing an empty line.
            if (subtitleText.isNotEmpty()) {
                findViewById<TextView>(R.id.textSubtitle).visible(true)
                findViewById<TextView>(R.id.textSubtitle).text = subtitleText
            } else findViewById<TextView>(R.id.textSubtitle).visible(false)

            if (accesible) {
                VectorUtils.setCompoundDrawablesWithIntrinsicBoundsRight(
                    holder.itemView.context,
                    findViewById(R.id.textTitle),
                    R.drawable.icon_disabled, R.color.black
                )
                findViewById<TextView>(R.id.textTitle).compoundDrawablePadding = getDp(4)
            } else {
                // Clearing all four compound drawables removes an icon left by an earlier bind
                // with accesible true.
                findViewById<TextView>(R.id.textTitle).setCompoundDrawables(null, null, null, null)
            }
            findViewById<TextView>(R.id.textNumber).text = busNumber
            findViewById<TextView>(R.id.textDelay).text = delayText
            findViewById<TextView>(R.id.textDelay).setTextColor(delayColor)

            val container = findViewById<ConstraintLayout>(R.id.container)
            // Each size is read in pixels, passed through getPxToDp and applied in sp, a unit
            // Android scales by the user's font size setting; the title and delay use text_normal,
            // the subtitle text_small.
            if (RC.hasScalableFont) {
                findViewById<TextView>(R.id.textTitle).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getPxToDp(appContext.resources.getDimension(R.dimen.text_normal))
                )
                findViewById<TextView>(R.id.textDelay).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getPxToDp(appContext.resources.getDimension(R.dimen.text_normal))
                )
                findViewById<TextView>(R.id.textSubtitle).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    getPxToDp(appContext.resources.getDimension(R.dimen.text_small))
                )
            }
        }
    }
}
