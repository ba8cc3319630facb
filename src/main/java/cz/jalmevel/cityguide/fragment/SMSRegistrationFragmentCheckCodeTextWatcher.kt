/*
 * Keeps the given button enabled only while the watched text is non-null and has at least one
 * non-whitespace character; the other callbacks do nothing.
 */
package cz.jalmevel.cityguide.fragment

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button

class SMSRegistrationFragmentCheckCodeTextWatcher(private val button: Button) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        button.isEnabled = !(s == null || s.isBlank())
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
