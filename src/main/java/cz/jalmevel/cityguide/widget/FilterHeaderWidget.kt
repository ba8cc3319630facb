/*
 * Binds a coloured header row whose optional switch mirrors the checked field. Tapping the
 * container flips checked and pushes it to the switch. The switch listener then stores the new
 * state and forwards it to onCheckedChanges, so both paths end in one callback. When showSwitch is
 * false, the switch is hidden and no container tap handler is set.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.toColorInt
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class FilterHeaderWidget(idString: String = "-1"): MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int = R.layout.widget_filter_header
    var headerText: String = ""
    var backgroundColor: Int = "#99b6245c".toColorInt()
    var checked: Boolean = false
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    var showSwitch: Boolean = true
    override fun bind(holder: DynamicViewHolder) {
        super.bindDefault(holder)

        holder.itemView.apply {
            findViewById<TextView>(R.id.textHeader).text = headerText
            findViewById<ConstraintLayout>(R.id.container).run {
                setBackgroundColor(backgroundColor)

                if (showSwitch) {
                    setOnClickListener {
                        checked = !checked
                        this@apply.findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
                    }
                }
            }
            if (showSwitch) {
                findViewById<SwitchCompat>(R.id.switchFilter).run {
                    // Detached first so that restoring the bound state on a recycled view does not
                    // reach onCheckedChanges.
                    this.setOnCheckedChangeListener(null)
                    this.isChecked = checked
                    // Keeps checked in step with taps on the switch itself before notifying the
                    // caller.
                    setOnCheckedChangeListener { buttonView, isChecked ->
                        checked = isChecked
                        onCheckedChanges?.onCheckedChanged(buttonView, isChecked)
                    }
                }
                findViewById<SwitchCompat>(R.id.switchFilter).tint(Color.WHITE, appContext.getETColor(R.color.gray_background), "#5F6A6C".toColorInt(), "#5F6A6C".toColorInt())
            }
            // Runs for both values of showSwitch, so a recycled view hides a switch it showed
            // earlier.
            findViewById<SwitchCompat>(R.id.switchFilter).visible(showSwitch)
        }
    }

    /**
     * Equal only to another FilterHeaderWidget with matching text, colour, checked state and
     * hashCode(). showSwitch is not compared.
     */
    override fun <W : MyDynamicWidget<DynamicViewHolder>> areContentsTheSame(toCompare: W): Boolean
    = if (toCompare is FilterHeaderWidget)
        super.areContentsTheSame(toCompare) && headerText == toCompare.headerText && backgroundColor == toCompare.backgroundColor && checked == toCompare.checked && hashCode() == toCompare.hashCode()
    else false
}
