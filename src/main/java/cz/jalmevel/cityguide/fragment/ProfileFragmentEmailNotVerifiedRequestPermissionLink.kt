/*
 * Handles a dialog button press by requesting a permission link for the signed-in user's email and
 * reporting the result in follow-up dialogs. Loading state is shown through verified.w while the
 * request runs and hidden once any final status arrives. On success the user is either offered a
 * new account, which opens the card picker, or told that a verification email was sent.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

internal class ProfileFragmentEmailNotVerifiedRequestPermissionLink(private val verified: ProfileFragmentEmailNotVerified, private val widget: RoundedButtonWidget) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        // Falls back to an empty string when no email is available; the result is observed once,
        // up to completion, on the fragment's view lifecycle.
        MPLARepository.getPermissionLink(FirebaseAuthUtils.getEmail() ?: "", true).observeOnceWhenFinished(verified.viewLifecycleOwner) {
            when (it.status) {
                Status.LOADING -> verified.w.showLoading()
                else -> {
                    verified.w.hideLoading()
                    if (it.status == Status.SUCCESS) {
                        val isEmbed = it.data?.embed == true
                        // A success with embed true or a non-blank link leads to the account
                        // dialog; null data, or embed false with a blank link such as " ", leads
                        // to the email notice instead.
                        if (isEmbed || !it.data?.link.isNullOrBlank()) {
                            verified.context?.showOkCancelDialog("Účet neexistuje", "Chcete vytvořit nový účet?", okText = "Ano", okAction = { _, _ ->
                                MplaCardPickerDialogFragment.showDialog(verified.childFragmentManager)
                            })
                        } else {

                            verified.context?.showOkDialog("Ověření přes email", "Na Váš email byl zaslán ověřovací odkaz, který Vám po nakliknutí umožní platbu MPLA kartou v této aplikaci. Odkaz aktivujte na tomto zařízení, kde budete automaticky přesměrováni zpět do aplikace a MPLA karta bude spárována")
                        }
                    } else if (it.status == Status.ERROR_CONNECTION) {
                        verified.context?.showOkDialog(appContext.getString(R.string.internet_connection_error), appContext.getString(R.string.check_internet_connection))
                    } else {
                        // Any other status treats the message as MPLA error JSON and shows its
                        // error text, or the unknown error string when no text was parsed.
                        val error = TypeConvertors().mplaErrorFromJson(it.message)
                        error?.error?.let {
                            verified.context?.showOkDialog(appContext.getString(R.string.chyba), it)
                        }
                                ?: verified.context?.showOkDialog(appContext.getString(R.string.chyba), appContext.getString(R.string.unknown_error))
                    }
                }
            }
        }
    }
}
