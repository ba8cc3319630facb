/*
 * Handles the "yes" click of the logout confirmation dialog. It calls NiaRepository.eshopLogout
 * and observes the result with the profile fragment as owner. While loading, it shows the
 * fragment's indicator. Afterwards it hides the indicator and, on success, clears the NIA
 * preferences and the stored PIN, shows a toast on the button and goes back; otherwise it shows an
 * error dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

internal class LogoutDialogListener(
    private val fragment: EshopProfilFragment,
    private val applyWidget: RoundedButtonWidget
) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, which: Int) {
        val data = NiaRepository.eshopLogout()
        data.observeOnceWhenFinished(fragment) { resource ->
            if (resource.status == Status.LOADING) {
                fragment.w.showLoading()
            } else {
                fragment.w.hideLoading()
                if (resource.status == Status.SUCCESS) {
                    // Local credentials are cleared only after the server reports success, so a
                    // failed logout leaves the token and PIN in place and the profile unchanged.
                    NiaPrefs.deleteAll()
                    CityguidePrefs.pin = null
                    applyWidget.toast("Odhlášeno")

                    // Navigation runs after the preferences are cleared, so a screen that reads
                    // NiaPrefs next finds no token.
                    fragment.activity?.onBackPressed()
                } else {
                    fragment.context?.showOkDialog(
                        "Chyba",
                        "Nepodařilo se odhlásit, zkuste to prosím později."
                    )
                }
            }
        }
    }
}
