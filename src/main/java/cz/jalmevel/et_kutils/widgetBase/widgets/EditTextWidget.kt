/*
 * Configures a text input row from its public properties each time bind runs, and keeps textValue
 * and error in step with what the user types. The text watcher writes every edit back into
 * textValue and runs the optional validator. It then shows the validator's message on the input
 * layout and reports the text and a pass flag to textChangedDelegate. When the row is clickable,
 * the overlay button gets the widget's click listener, and if buttonClickText is also set it takes
 * over accessibility from the input.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View

import androidx.core.view.ViewCompat

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

import kotlinx.android.synthetic.main.widget_edit_text.view.*

class EditTextWidget(idString: String = "") : MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int get() = R.layout.widget_edit_text
    var singleLine: Boolean = true
    var required: Boolean = false
    var hint: String? = null
    var editable: Boolean = true
    var textValue: String? = null
    // Returns an error message for the given text; a null or blank result counts as valid.
    var validator: ((String) -> String?)? = null
    var inputTypeEditText: Int = InputType.TYPE_CLASS_TEXT
    var clickable: Boolean = false
    var textChangedDelegate: IEditTextDelegate? = null
    // Passed to a length filter on every bind; the default leaves input length effectively
    // unlimited.
    var maxChars: Int = Int.MAX_VALUE
    var imeOptionsEditText: Int? = null
    var colorStateList: ColorStateList? = null
    var hintColorState: ColorStateList? = null
    var buttonClickText: String? = null
    // Holds the last validation message, which is an empty string after a passing check, and is
    // shown on the layout when bound.
    var error: String? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            hintColorState?.let {
                textInputLayout.hintTextColor = it
            }
            colorStateList?.let {
                textInputEditText.setTextColor(it)
            }
            val textWatcher = object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int){}

                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return

                    textValue = s.toString()

                    val validationError = validator?.invoke(textValue!!)
                    // A validator returning " " still counts as success, while that blank message
                    // is stored and shown as the error.
                    val validationSuccess = validationError.isNullOrBlank()


                    error = validationError ?: ""

                    textInputLayout.error = error

                    textChangedDelegate?.afterTextChanged(textValue!!, validationSuccess)
                }
            }
            textInputEditText.apply {
                filters = arrayOf(InputFilter.LengthFilter(maxChars))
                clearTextChangedListeners()
                inputType = inputTypeEditText
                imeOptionsEditText?.let {
                    imeOptions = it
                }
                setTextChangedListener(textWatcher)
                setText(textValue)
                setSingleLine(singleLine)
            }
            textInputLayout.apply {
                isEnabled = editable
                // Appends an asterisk for required fields: hint "Name" gives "Name*", and a null
                // hint with required set gives just "*".
                hint = "${this@EditTextWidget.hint ?: ""}${if (required) "*" else ""}"
                error = this@EditTextWidget.error
            }
            button.visible(clickable)
            button.setOnClickListener(if (clickable) onClickListener else null)

            // Accessibility
            buttonClickText?.let { clickText ->
                if (clickable) {
                    textInputLayout.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    textInputEditText.importantForAccessibility =
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    button.contentDescription =
                        if (textInputEditText.text.isNullOrBlank()) {
                            textInputLayout.hint
                        }
                        else {
                            textInputEditText.text
                        }
                    ViewCompat.setAccessibilityDelegate(
                        button,
                        EtAccessibilityDelegate(
                            clickText
                        )
                    )
                }
            }
        }
    }

    // Falls back to an empty string, so null text and empty text give the same hash.
    override fun getHash(): String = textValue ?: ""
}
