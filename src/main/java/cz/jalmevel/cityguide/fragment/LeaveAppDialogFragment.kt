/*
 * Warns that the user will be redirected out of the app and names the app in the message.
 * newInstance puts the target section into the argument bundle as a Serializable. On Continue the
 * section is read back and handed to MainActivity's navigator. Back only dismisses the dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.appContext

class LeaveAppDialogFragment : DialogFragment() {


    override fun onCreateDialog(savedInstanceState: Bundle?): AlertDialog {
        return AlertDialog.Builder(requireActivity())
            .setMessage(
                appContext.getString(R.string.will_be_redirect_out_of_app) +
                        " ${getString(R.string.app_name)}"
            )
            .setTitle(appContext.getString(R.string.leaving_app))
            .setPositiveButton(appContext.getString(R.string.continue1)) { _, _ ->
                val section = arguments?.getSerializable("BUNDLE_KEY_SECTION") as? SectionBrief
                (this.activity as? MainActivity)?.navigator?.navigate(section, false)
            }
            .setNegativeButton(appContext.getString(R.string.back)) { _, _ -> }
            .create()
    }

    companion object {
        fun newInstance(section: SectionBrief?): LeaveAppDialogFragment {
            val dialog = LeaveAppDialogFragment()
            val bundle = Bundle()
            // Kept in arguments, so the section survives the system recreating the fragment.
            bundle.putSerializable("BUNDLE_KEY_SECTION", section)
            dialog.arguments = bundle
            return dialog
        }
    }
}
