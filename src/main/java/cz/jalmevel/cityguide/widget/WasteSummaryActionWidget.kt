/*
 * Renders the one button that asks for a waste summary QR code and reflects the busy flag: while
 * busy, the button is disabled, faded and relabelled as submitting.
 */
package cz.jalmevel.cityguide.widget

import com.google.android.material.button.MaterialButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class WasteSummaryActionWidget(
    private val busy: Boolean,
    private val onGenerate: () -> Unit
) : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId = R.layout.widget_waste_summary_action

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        view.findViewById<MaterialButton>(R.id.wasteGenerateQr).isEnabled = !busy
        view.findViewById<MaterialButton>(R.id.wasteGenerateQr).alpha = if (busy) 0.45f else 1f
        view.findViewById<MaterialButton>(R.id.wasteGenerateQr).setText(
            if (busy) R.string.waste_submitting else R.string.waste_summary_generate_qr
        )
        // The listener checks busy again, so a click never calls onGenerate while the widget is
        // bound as busy.
        view.findViewById<MaterialButton>(R.id.wasteGenerateQr).setOnClickListener {
            if (!busy) onGenerate()
        }
    }
}
