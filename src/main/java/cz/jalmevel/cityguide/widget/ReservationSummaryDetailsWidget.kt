/*
 * Binds three editable contact fields (name, phone, email) to string properties on a reusable
 * widget, each field with an error label beneath it. For each field, bind() copies the stored text
 * into the EditText only when it differs. It then installs a watcher that writes edits back into
 * the matching property and forwards them to an optional callback. Finally it sets the error
 * label's text and visibility. Callers set the text and error properties and rebind to show them,
 * while typing updates the text properties directly.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_summary_details.view.*

/**
 * Dynamic reservation details widget.
 *
 * Hosts three inputs (name, phone, email) with inline error text below
 * each.
 *
 * User's typed text is preserved across adapter rebinds by guarding the
 * setText call against cursor jumps.
 */
class ReservationSummaryDetailsWidget(
    idString: String = "reservation_summary_details"
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L,
    idString
) {

    override val viewLayoutId: Int get() = R.layout.widget_reservation_summary_details

    /** Current input values. Mutated by listeners wired in bind(). */
    var nameText: String = ""
    var phoneText: String = ""
    var emailText: String = ""

    /** Current error messages. Null or blank = no error. */
    var nameErrorText: String? = null
    var phoneErrorText: String? = null
    var emailErrorText: String? = null

    /** Optional callbacks invoked whenever the user edits a field. */
    var onNameChanged: ((String) -> Unit)? = null
    var onPhoneChanged: ((String) -> Unit)? = null
    var onEmailChanged: ((String) -> Unit)? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView

        // ── Name field ──
        if (v.reservationSummaryNameEditText.text?.toString() != nameText) {
            // Reached only when the view's text differs from nameText, for example a recycled view
            // showing "Ann" while nameText is "Bob". Leaving equal text untouched keeps the user's
            // cursor where it already is.
            v.reservationSummaryNameEditText.setText(nameText)
            // Puts the cursor after the last character. For "Bob" the selection becomes 3, and it
            // falls back to 0 when the view's text is null.
            v.reservationSummaryNameEditText.setSelection(v.reservationSummaryNameEditText.text?.length ?: 0)
        }
        v.reservationSummaryNameEditText.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is stored as the empty string, so nameText never becomes null,
                // and the callback always sees the already-updated property.
                nameText = s?.toString() ?: ""
                onNameChanged?.invoke(nameText)
            }
        })
        // A null error shows as empty text. A blank error such as " " is still written but leaves
        // the label GONE, so only a non-blank message takes space.
        v.reservationSummaryNameErrorTextView.text = nameErrorText ?: ""
        v.reservationSummaryNameErrorTextView.visibility =
            if (nameErrorText.isNullOrBlank()) View.GONE else View.VISIBLE

        // ── Phone field ──
        if (v.reservationSummaryPhoneEditText.text?.toString() != phoneText) {
            // Same guard and cursor placement as the name field, applied to phoneText.
            v.reservationSummaryPhoneEditText.setText(phoneText)
            v.reservationSummaryPhoneEditText.setSelection(v.reservationSummaryPhoneEditText.text?.length ?: 0)
        }
        v.reservationSummaryPhoneEditText.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                phoneText = s?.toString() ?: ""
                onPhoneChanged?.invoke(phoneText)
            }
        })
        v.reservationSummaryPhoneErrorTextView.text = phoneErrorText ?: ""
        v.reservationSummaryPhoneErrorTextView.visibility =
            if (phoneErrorText.isNullOrBlank()) View.GONE else View.VISIBLE

        // ── Email field ──
        if (v.reservationSummaryEmailEditText.text?.toString() != emailText) {
            // Same guard and cursor placement as the name field, applied to emailText.
            v.reservationSummaryEmailEditText.setText(emailText)
            v.reservationSummaryEmailEditText.setSelection(v.reservationSummaryEmailEditText.text?.length ?: 0)
        }
        v.reservationSummaryEmailEditText.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                emailText = s?.toString() ?: ""
                onEmailChanged?.invoke(emailText)
            }
        })
        // The email error label follows the same null and blank rule as the name label.
        v.reservationSummaryEmailErrorTextView.text = emailErrorText ?: ""
        v.reservationSummaryEmailErrorTextView.visibility =
            if (emailErrorText.isNullOrBlank()) View.GONE else View.VISIBLE
    }
}
