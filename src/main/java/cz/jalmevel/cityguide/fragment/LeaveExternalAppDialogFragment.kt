/*
 * Shows the same leave-the-app warning. On Continue it runs a callback supplied through
 * newInstance, and Back only dismisses.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

class LeaveExternalAppDialogFragment : DialogFragment() {


    /**
     * Null unless set by newInstance; while it is null, Continue only closes the dialog.
     */
    var func: (()->Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return AlertDialog.Builder(requireActivity())
            .setMessage(
                appContext.getString(R.string.will_be_redirect_out_of_app) +
                        " ${getString(R.string.app_name)}"
            )
            .setTitle(appContext.getString(R.string.leaving_app))
            .setPositiveButton(appContext.getString(R.string.continue1)) { _, _ ->
                func?.also {
                    it.invoke()
                }
            }
            .setNegativeButton(appContext.getString(R.string.back)) { _, _ -> }
            .create()
    }

    companion object {
        fun newInstance(func: ()->Unit): LeaveExternalAppDialogFragment {
            val dialog = LeaveExternalAppDialogFragment()
            // The callback is kept in a field, not in the argument bundle.
            dialog.func = func
            return dialog
        }
    }
}
