/*
 * Header row with a label and a switch that turns a filter on and off. The checked field holds the
 * state: bind writes it into the recycled view, and both the switch listener and a tap on the
 * container update it. onCheckedChanges hears about changes made by the user. lastHolder lets
 * chengeCheckWithoutChange reach the view that is bound now.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Color
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class MpFilterHeaderWidget (idStr: String) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1,idStr){

    override val viewLayoutId = R.layout.widget_filter_header

    var headerText = ""
    var checked = false
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    var backgroundColor: Int = Color.parseColor("#99b6245c")
    /**
     * Holder from the latest bind. It stays null until bind runs, and until then
     * chengeCheckWithoutChange only updates the field.
     */
    var lastHolder: MyDynamicWidget.DynamicViewHolder? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        bindDefault(holder)
        lastHolder = holder
        with(holder.itemView){
            findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(backgroundColor)
            // A tap anywhere on the row flips the state. Setting isChecked then fires the switch
            // listener below, which also calls onCheckedChanges.
            findViewById<ConstraintLayout>(R.id.container).setOnClickListener {
                checked = !checked
                findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
            }
            findViewById<TextView>(R.id.textHeader).text = headerText
            // The listener is removed before the state is restored, so a recycled view that showed
            // another value does not report a change.
            findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener(null)
            findViewById<SwitchCompat>(R.id.switchFilter).isChecked = checked
            findViewById<SwitchCompat>(R.id.switchFilter).setOnCheckedChangeListener { buttonView, isChecked ->
                checked = isChecked
                onCheckedChanges?.onCheckedChanged(buttonView, isChecked)
            }
            findViewById<SwitchCompat>(R.id.switchFilter).tint(
                    Color.WHITE,
                    appContext.getETColor(R.color.gray_background),
                    Color.parseColor("#5F6A6C"),
                    Color.parseColor("#5F6A6C")
            )
            findViewById<ConstraintLayout>(R.id.container)
        }
    }

    // Sets the switch state without notifying onCheckedChanges
    fun chengeCheckWithoutChange(value: Boolean = false){
        checked = value
        lastHolder?.itemView?.findViewById<SwitchCompat>(R.id.switchFilter)?.apply {
            setOnCheckedChangeListener(null)
            isChecked = value
            setOnCheckedChangeListener { buttonView, isChecked ->
                checked = isChecked
                onCheckedChanges?.onCheckedChanged(buttonView, isChecked)
            }
        }
    }

    /**
     * Combines id, text and state: id filter1, text Parks and checked true give
     * filter1_Parks_true.
     */
    override fun getHash(): String {
        return "${idString}_${headerText}_$checked"
    }

}
