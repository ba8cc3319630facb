/*
 * Dialog button handler that ignores which button was pressed and opens the MPLA card picker in
 * the fragment's child fragment manager.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

internal class ProfileFragmentEmailNotVerifiedShowCardPicker(private val verified: ProfileFragmentEmailNotVerified) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        MplaCardPickerDialogFragment.showDialog(verified.childFragmentManager)
    }
}
