/*
 * Works as a dialog button click handler that ignores which button was pressed and shows the
 * e-shop registration dialog on the card detail fragment's child fragment manager.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.DialogInterface

import cz.jalmevel.cityguide.fragment.EshopRegistrationFragment

/** Opens the e-shop registration dialog. */
internal class CardDetailFragmentOpenRegistrationOnNoRegistration(private val fragment: CardDetailFragment) : ((DialogInterface, Int) -> Unit) {

    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        EshopRegistrationFragment.showDialog(fragment.childFragmentManager)
    }

}
