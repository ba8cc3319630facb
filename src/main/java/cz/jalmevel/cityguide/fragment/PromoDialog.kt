/*
 * Shows a promo code in a dialog: newInstance stores the code in the arguments bundle under
 * EXTRA_PROMO_CODE, and onCreateDialog inflates the promo layout and writes that code into its
 * text view.
 */
package cz.jalmevel.cityguide.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R

const val EXTRA_PROMO_CODE = "EXTRA_PROMO_CODE"

class PromoDialog : DialogFragment() {

    /**
     * Creates an instance of the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity
        val builder = activity?.let { AlertDialog.Builder(it) }
        val view = activity?.layoutInflater?.inflate(R.layout.dialog_promo, null)
        val textView = view?.findViewById<TextView>(R.id.textPromo)
        // A missing argument shows "?" rather than leaving the text empty.
        val promoCode = arguments?.getString(EXTRA_PROMO_CODE) ?: "?"
        textView?.text = promoCode
        builder?.setView(view)
        // Without an attached activity the builder is null, so no dialog can be built and an
        // IllegalStateException is thrown.
        return builder?.create()
                ?: throw IllegalStateException("Activity cannot be null")
    }

    companion object {
        /**
         * Returns a new instance of this dialog fragment.
         */
        fun newInstance(promoCode: String) = PromoDialog().apply {
            arguments = bundleOf(EXTRA_PROMO_CODE to promoCode)
        }
    }

}
