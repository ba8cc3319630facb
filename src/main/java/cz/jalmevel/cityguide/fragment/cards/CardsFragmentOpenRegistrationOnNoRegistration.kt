/*
 * Dialog button handler that opens the eshop registration dialog through the fragment's child
 * fragment manager and ignores both arguments.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.DialogInterface

import cz.jalmevel.cityguide.fragment.EshopRegistrationFragment

internal class CardsFragmentOpenRegistrationOnNoRegistration(
    private val fragment: CardsFragment
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        EshopRegistrationFragment.showDialog(fragment.childFragmentManager)
    }
}
