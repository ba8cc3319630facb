/*
 * Binds a text row with a radio button that reflects checked. Tapping the container flips checked
 * and sets the radio. The radio's listener is onCheckedChanges itself, so a change made on the
 * radio reaches that listener without writing checked.
 */
package cz.jalmevel.cityguide.widget

import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.graphics.toColorInt
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class FilterRadioButtonWidget(idString: String = "-1"): MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int = R.layout.widget_radio_button_filter
    var rowText: String = ""
    var tintColor: Int = "#99b6245c".toColorInt()
    var checked: Boolean = false
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    var rowIcon: Icon? = null

    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.apply {
            findViewById<TextView>(R.id.textRow).text = rowText
            findViewById<LinearLayout>(R.id.container).run {
                // The lambda captures this widget, so each bind points the reused view at the
                // current widget.
                setOnClickListener {
                    checked = !checked
                    this@apply.findViewById<AppCompatRadioButton>(R.id.radioFilter).isChecked = checked
                }
            }
            findViewById<AppCompatRadioButton>(R.id.radioFilter).run {
                // Cleared before isChecked is set, so binding does not fire onCheckedChanges for
                // the stored state.
                this.setOnCheckedChangeListener(null)
                this.isChecked = checked
                this.setOnCheckedChangeListener(onCheckedChanges)
            }
        }
    }

    /**
     * Equal only to another FilterRadioButtonWidget with the same text, tintColor, checked state
     * and hashCode().
     */
    override fun <W : MyDynamicWidget<DynamicViewHolder>> areContentsTheSame(toCompare: W): Boolean
    = if (toCompare is FilterRadioButtonWidget)
        super.areContentsTheSame(toCompare) && rowText == toCompare.rowText && tintColor == toCompare.tintColor && checked == toCompare.checked && hashCode() == toCompare.hashCode()
    else false
}
