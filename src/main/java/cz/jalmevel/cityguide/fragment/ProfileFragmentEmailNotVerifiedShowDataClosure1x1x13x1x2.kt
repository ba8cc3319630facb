package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

internal class ProfileFragmentEmailNotVerifiedShowDataClosure1x1x13x1x2(private val verified: ProfileFragmentEmailNotVerified) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        MplaCardPickerDialogFragment.showDialog(verified.childFragmentManager)
    }
}
