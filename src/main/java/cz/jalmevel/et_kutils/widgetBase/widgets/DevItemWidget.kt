/*
 * Draws a labelled on/off toggle whose state is kept in isOn and handed to action on each change.
 * bind rebuilds the labels, restores the stored state and then attaches the listener, so rebinding
 * does not replay a change.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.widget.ToggleButton
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext

class DevItemWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    var title: String? = null
    var isOn: Boolean = false
    var prefsConst: String? = null
    var action: ((Boolean) -> Unit)? = null
    override val viewLayoutId: Int get() = R.layout.widget_dev_item

    var isEnabled_: Boolean = true

    /**
     * Returns the same value as isOn.
     */
    fun getStet(): Boolean = isOn

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<ToggleButton>(R.id.toogleButton).apply {
                textOn = "$title: ${appContext.getString(R.string.on_kutils)}"
                textOff = "$title: ${appContext.getString(R.string.off_kutils)}"
                // The old listener is dropped before isChecked is restored; otherwise, restoring
                // the state on rebind could fire the previous listener and call action.
                setOnCheckedChangeListener(null)
                isChecked = isOn
                // Attached only after the restore, so only user changes update isOn and reach
                // action.
                findViewById<ToggleButton>(R.id.toogleButton)?.setOnCheckedChangeListener { buttonView, isChecked ->
                    isOn = isChecked
                    action?.invoke(isChecked)
                }
                findViewById<ToggleButton>(R.id.toogleButton)?.isEnabled = isEnabled_
            }
        }
    }
}
