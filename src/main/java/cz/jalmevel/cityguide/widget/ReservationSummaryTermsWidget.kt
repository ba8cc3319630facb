/*
 * Shows a reservation terms block made of text with tappable links, an error label and a checkbox.
 * The caller sets the public fields first, and bind then copies them into the views. A tap on the
 * checkbox writes the new state back into checked and forwards it to onCheckedChanged, so a later
 * rebind keeps the user's choice.
 */
package cz.jalmevel.cityguide.widget

import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.checkbox.MaterialCheckBox
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ReservationSummaryTermsWidget(
    idString: String = "reservation_summary_terms"
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, idString) {

    override val viewLayoutId = R.layout.widget_reservation_summary_terms

    var checked = false
    var showError = false
    var termsText: CharSequence = ""
    var onCardClicked: (() -> Unit)? = null
    var onCheckedChanged: ((Boolean) -> Unit)? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.reservationSummaryTermsTextView).text = termsText
            // Without LinkMovementMethod, link spans inside termsText are drawn but do not respond
            // to taps.
            findViewById<TextView>(R.id.reservationSummaryTermsTextView).movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.reservationSummaryTermsErrorTextView).isVisible = showError
            // The old listener is removed before isChecked is restored, so restoring state on a
            // reused view does not fire a callback and report a change the user never made.
            findViewById<MaterialCheckBox>(R.id.reservationSummaryTermsCheckBox).setOnCheckedChangeListener(null)
            findViewById<MaterialCheckBox>(R.id.reservationSummaryTermsCheckBox).isChecked = checked
            findViewById<MaterialCheckBox>(R.id.reservationSummaryTermsCheckBox).setOnCheckedChangeListener { _, isChecked ->
                checked = isChecked
                onCheckedChanged?.invoke(isChecked)
            }
        }

    }
}
