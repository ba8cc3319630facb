/*
 * Renders the text field for entering a vehicle plate together with an add button and an optional
 * error line. The field mirrors the input string held by the owner, and each edit is sent back
 * through onInputChanged. Both the keyboard's Done action and the button call onAddVehicle.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.button.MaterialButton
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.view.EditTextEternal
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class WasteVehicleInputWidget(
    private val input: String,
    private val error: String?,
    private val onInputChanged: (String) -> Unit,
    private val onAddVehicle: () -> Unit
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, "waste_vehicle_input") {
    override val viewLayoutId: Int
        get() = R.layout.widget_waste_vehicle_input

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView
        val inputView = view.findViewById<EditTextEternal>(R.id.wasteVehicleInput)
        // The watcher is removed while the text is synced, so setting the owner's own value does
        // not echo back through onInputChanged.
        inputView.setTextChangedListener(null)
        // The text is replaced only when it differs, which keeps the cursor in place while the
        // user types; after a replacement the cursor goes to the end.
        if (inputView.text.toString() != input) {
            inputView.setText(input)
            inputView.setSelection(inputView.text?.length ?: 0)
        }
        inputView.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every change, including clearing the field, is reported, and a null Editable is sent
            // as an empty string.
            override fun afterTextChanged(s: Editable?) = onInputChanged(s?.toString().orEmpty())
        })
        // Only the Done action is consumed; any other action returns false so the default handling
        // still runs.
        inputView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onAddVehicle()
                true
            } else {
                false
            }
        }

        view.findViewById<TextView>(R.id.wasteVehicleError).apply {
            text = this@WasteVehicleInputWidget.error.orEmpty()
            // A null or blank error hides the line instead of leaving an empty gap.
            isVisible = !this@WasteVehicleInputWidget.error.isNullOrBlank()
        }

        view.findViewById<MaterialButton>(R.id.wasteVehicleAdd).setOnClickListener { onAddVehicle() }
    }
}
