/*
 * Binds a filter row: an optional icon or color swatch, a label with an optional alert suffix
 * drawn as a smaller colored superscript, and a switch mirroring checked. Tapping the row flips
 * checked and sets the switch, which reports through onCheckedChanges. Both bind and
 * switchFromParent detach that listener while copying checked onto the switch, so syncing state
 * does not report a change. lastHolder lets switchFromParent reach the switch that is currently
 * shown.
 */
package cz.jalmevel.cityguide.widget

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
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class SectionMapFilterWidget : MyNoIdDynamicWidget<DynamicViewHolder>() {

    override val viewLayoutId: Int get() = R.layout.widget_filter_row

    /**
     * Most recently bound holder; null until the first bind.
     */
    var lastHolder: DynamicViewHolder? = null

    var text: String = ""

    var alertText: String = ""

    var tintColor: Int = Color.parseColor("#99b6245c")

    var color: Int? = null

    /**
     * Widget-side state of the switch; each bind copies it onto the switch.
     */
    var checked: Boolean = false
    var icon: Icon? = null
    /**
     * Attached only after state is applied, so it reports later changes but not the sync itself.
     */
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        super.bindDefault(holder)

        // An icon takes precedence; with only a color, the image is cleared so the background
        // color shows. With neither, the view is hidden.
        if(icon != null) {
            holder.itemView.findViewById<ImageView>(R.id.imageIcon).setImageDrawable(icon!!.getDrawable())
        }else if(color != null) {
            holder.itemView.findViewById<ImageView>(R.id.imageIcon).setBackgroundColor(color!!)
            holder.itemView.findViewById<ImageView>(R.id.imageIcon).setImageDrawable(null)
        }
        holder.itemView.findViewById<ImageView>(R.id.imageIcon).visible(icon != null || color != null)

        // alert text is appended as a smaller colored superscript
        val newText =
            if(alertText.isNotBlank()) {
                SpannableStringBuilder(text).apply {
                    val redColor = Color.parseColor("#77B265")
                    val colorSpan = ForegroundColorSpan(redColor)
                    // Both starts equal the length before appending, so the spans cover only the
                    // appended part: for text "Parks" and alertText "3" they span indices 5 to 7.
                    val highlightStart = length
                    val superscriptStart = length
                    val superscriptSpan = SuperscriptSpan()
                    val superscriptSize = RelativeSizeSpan(0.75f)
                    append("\u00A0" + alertText)
                    setSpan(superscriptSize, superscriptStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(superscriptSpan, superscriptStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    setSpan(colorSpan, highlightStart, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }else{
                text
            }
        holder.itemView.findViewById<TextView>(R.id.textRow).text = newText
        holder.itemView.findViewById<LinearLayout>(R.id.container).setOnClickListener {
            // The listener is attached at this point, so setting the switch here also fires
            // onCheckedChanges.
            checked = !checked
            holder.itemView.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
        }

        // Detaching first keeps a rebind of a reused view from reporting a change.
        holder.itemView.findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(null)
        holder.itemView.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
        holder.itemView.findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(onCheckedChanges)
    }

    /**
     * Null leaves everything unchanged; otherwise updates checked and, if bound, the shown switch
     * without notifying onCheckedChanges.
     */
    fun switchFromParent(checked: Boolean? = null) {
        checked?.let {
            this.checked = it

            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.setOnCheckedChangeListener(null)
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.isChecked = it
            lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.setOnCheckedChangeListener(onCheckedChanges)
        }
    }
}
