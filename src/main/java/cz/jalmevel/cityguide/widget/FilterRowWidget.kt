/*
 * Binds a filter row with text, an optional icon and a tinted switch that reflects checked. Both
 * icon views are hidden first, then at most one is shown. The map icon is shown untinted when
 * useMapIcon is set; otherwise the plain icon is shown tinted with tintColor. Neither is shown
 * when c.hideFilterImage is true or rowIcon is null. A tap on the container flips checked and sets
 * the switch, whose listener is onCheckedChanges itself.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.toColorInt
import androidx.core.widget.ImageViewCompat
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class FilterRowWidget(idString: String = "-1"): MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int = R.layout.widget_filter_row
    var rowText: String = ""
    var tintColor: Int = "#99b6245c".toColorInt()
    var checked: Boolean = false
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    var rowIcon: Icon? = null
    var showSwitch: Boolean = true
    var useMapIcon: Boolean = false

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.apply {
            findViewById<TextView>(R.id.textRow).text = rowText
            // Reset on every bind because the view may be recycled from a row that showed an icon.
            findViewById<ImageView>(R.id.mapImageIcon).visible(false)
            findViewById<ImageView>(R.id.imageIcon).visible(false)
            if (!c.hideFilterImage) {
                rowIcon?.run {
                    if (useMapIcon) {
                        findViewById<ImageView>(R.id.mapImageIcon).setImageDrawable(this.getDrawable())
                        findViewById<ImageView>(R.id.mapImageIcon).visible(true)
                    }
                    else {
                        // The tint list is set before the drawable. The map icon branch gets no
                        // tint.
                        ImageViewCompat.setImageTintList(findViewById<ImageView>(R.id.imageIcon), ColorStateList.valueOf(tintColor))
                        findViewById<ImageView>(R.id.imageIcon).setImageDrawable(this.getDrawable())
                        findViewById<ImageView>(R.id.imageIcon).visible(true)
                    }
                }
            }
            findViewById<LinearLayout>(R.id.container).run {
                setOnClickListener {
                    checked = !checked
                    this@apply.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
                }
            }
            findViewById<SwitchCompat>(R.id.switchFilter).run {
                // A hidden switch still gets its state and listener, so container taps keep
                // flipping checked and reporting it.
                this.visible(showSwitch)
                // Cleared before isChecked is set, so rebinding does not report the stored state
                // as a change.
                this.setOnCheckedChangeListener(null)
                this.isChecked = checked
                this.setOnCheckedChangeListener(onCheckedChanges)
                this.tint(tintColor)
            }
        }
    }

    /**
     * Compares rowIcon with == instead of hashCode(). showSwitch and useMapIcon are not compared.
     */
    override fun <W : MyDynamicWidget<DynamicViewHolder>> areContentsTheSame(toCompare: W): Boolean
    = if (toCompare is FilterRowWidget)
        super.areContentsTheSame(toCompare) && rowText == toCompare.rowText && tintColor == toCompare.tintColor && checked == toCompare.checked && rowIcon == toCompare.rowIcon
    else false
}
