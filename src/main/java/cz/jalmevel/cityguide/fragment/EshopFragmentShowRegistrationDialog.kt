/*
 * Dialog click handler that opens the registration dialog in the eshop fragment's child fragment
 * manager, whichever button was pressed.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

internal class EshopFragmentShowRegistrationDialog(private val fragment: EshopFragment) :
    (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        EshopRegistrationFragment.showDialog(fragment.childFragmentManager)
    }
}
