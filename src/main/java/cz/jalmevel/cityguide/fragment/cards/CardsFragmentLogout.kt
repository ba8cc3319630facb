/*
 * Handles the confirm button of a logout dialog by calling the eshop logout and reacting to each
 * resource it observes on the fragment. While loading it shows the fragment's spinner. On success
 * it clears stored prefs, the PIN and cached cards, refreshes the fragment and navigates back. Any
 * other finished status shows an error dialog.
 */
package cz.jalmevel.cityguide.fragment.cards

import android.content.DialogInterface

import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast

internal class CardsFragmentLogout(
    private val fragment: CardsFragment,
    private val widget: CardContentWidget
) : (DialogInterface, Int) -> Unit {
    override fun invoke(confirmDialog: DialogInterface, id: Int) {
        val logoutData = NiaRepository.eshopLogout()
        logoutData.observeOnceWhenFinished(fragment) { logoutResource ->

            if (logoutResource.status == Status.LOADING) {
                fragment.w.showLoading()
            } else {
                fragment.w.hideLoading()

                if (logoutResource.status == Status.SUCCESS) {
                    // Prefs and the card list are cleared before showData, so the redraw finds no
                    // cards or PIN.
                    NiaPrefs.deleteAll()
                    CityguidePrefs.pin = null
                    CityguidePrefs.cards = null
                    CityguidePrefs.detailCards = null
                    fragment.cardsList = null
                    widget.toast("Odhlášeno")
                    fragment.showData()
                    fragment.activity?.onBackPressed()
                } else {
                    fragment.context?.showOkDialog("Chyba", "Nepodařilo se odhlásit, zkuste to prosím později.")
                }
            }
        }
    }
}
