/*
 * Binds one filter row: an optional tinted icon, a label with an optional alert suffix, and a
 * switch whose state is kept in checked. bind stores the holder in lastHolder, and
 * switchFromParent later uses it to change that view's switch without running onCheckedChanges.
 * Tapping the container flips checked and sets the switch while its listener is attached, so
 * onCheckedChanges then runs. getHash joins idString, text and checked, so it differs whenever any
 * of them changes.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class MPFilterRowWidget(idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, idStr) {

    override val viewLayoutId: Int = R.layout.widget_filter_row

    /**
     * Holder from the latest bind; it is null until bind runs, and in that case switchFromParent
     * only updates checked.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null

    var text = ""

    var alertText = ""

    var checked: Boolean = false

    var tintColor: Int = Color.parseColor("#99b6245c")

    var backgroundColor: Int = appContext.getETColor(cz.jalmevel.cityguide.R.color.white)

    var textColor: Int = appContext.getETColor(cz.jalmevel.cityguide.R.color.black)

    var icon: Icon? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        lastHolder = holder
        super.bindDefault(holder)
        holder.itemView.run {

            findViewById<LinearLayout>(cz.jalmevel.cityguide.R.id.container)?.run {
                setBackgroundColor(backgroundColor)
            }

            ImageViewCompat.setImageTintList(
                findViewById<ImageView>(cz.jalmevel.cityguide.R.id.imageIcon),
                ColorStateList.valueOf(tintColor)
            )

            // The icon view is hidden when the hideFilterImage flag is set or no icon is given;
            // otherwise it shows the icon's drawable.
            if (c.hideFilterImage || icon == null) {
                findViewById<ImageView>(cz.jalmevel.cityguide.R.id.imageIcon).visible(false)
            } else {
                findViewById<ImageView>(cz.jalmevel.cityguide.R.id.imageIcon).setImageDrawable(icon!!.getDrawable())
                findViewById<ImageView>(cz.jalmevel.cityguide.R.id.imageIcon).visible(true)
            }
            val textAlert: CharSequence = if (alertText.isNotBlank()) {
                val b = SpannableStringBuilder(text)
                val alertColor = Color.parseColor("#77B265")

                val colorSpan = ForegroundColorSpan(alertColor)
                // Example: text "Parks" and alertText "3" give spanInit 5 and a 7-character string
                // made of "Parks", a no-break space and "3", so the three spans cover indices 5 to
                // 7.
                val spanInit = b.length
                val superscriptSpan = SuperscriptSpan()
                val smallerSpan = RelativeSizeSpan(.75f)
                b.append("\u00A0$alertText")

                // Only the appended alert part is coloured, raised and shrunk
                b.setSpan(smallerSpan, spanInit, b.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                b.setSpan(superscriptSpan, spanInit, b.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                b.setSpan(colorSpan, spanInit, b.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                b
            } else text
            findViewById<TextView>(cz.jalmevel.cityguide.R.id.textRow).text = textAlert
            findViewById<TextView>(cz.jalmevel.cityguide.R.id.textRow)
                .setTextColor(textColor)

            findViewById<LinearLayout>(cz.jalmevel.cityguide.R.id.container).setOnClickListener {
                checked = !checked
                findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
            }

            // Detaching the listener before setting isChecked keeps bind from reporting the
            // restored state to onCheckedChanges as if the user had changed it; the listener is
            // attached again right after.
            findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(null)
            findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
            findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(onCheckedChanges)
            findViewById<SwitchCompat>(R.id.switchFilter).tint(tintColor)
        }
    }

    override fun getHash(): String {
        // Example: idString "f1", text "Parks" and checked false give "f1_Parks_false".
        return idString + "_" + text + "_" + checked
    }

    fun switchFromParent(value: Boolean? = null) {
        // A null value changes nothing; otherwise both checked and the last bound switch are
        // updated with the listener detached, as in bind.
        if (value != null) {
            checked = value
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)
                ?.setOnCheckedChangeListener(null)
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)
                ?.isChecked = value
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)
                ?.setOnCheckedChangeListener(onCheckedChanges)
        }
    }

}
