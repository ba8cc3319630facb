/*
 * Waits on a cards LiveData until it can either open the QR dialog for a DUMP card or explain why
 * it cannot, and then stops observing. On each emission it looks for the first DUMP card with a
 * non-blank number and QR scheme. It returns early only while the same owner is still loading and
 * no such card has appeared. Otherwise it detaches from cards, clears the fragment's qrLoading
 * flag, refreshes the bottom button, and then shows either an alert or QrCodeDialogFragment.
 */
package cz.jalmevel.cityguide.fragment.waste

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.cards.QrCodeDialogFragment
import cz.jalmevel.cityguide.model.CardType
import cz.jalmevel.cityguide.model.CardsRes
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class WasteYardDetailFragmentOpenPreparedQrObserver(
        private val owner: String,
        private val cards: LiveData<Resource<CardsRes>>,
        private val fragment: WasteYardDetailFragment
    ) : Observer<Resource<CardsRes>> {
        override fun onChanged(res: Resource<CardsRes>) {
            val card = res.data?.cardsList
                ?.firstOrNull {
                    it.cardType == CardType.DUMP &&
                        (it.number?.isNotBlank() == true) &&
                        !it.qrCodeScheme.isNullOrBlank()
                }
            // Keep waiting while the cards are still loading for the same owner
            if (owner == WasteAccess.currentOwner() && card == null && res.status == Status.LOADING) {
                return
            }

            // Detaching before any UI work means a later emission, such as a refresh after
            // success, cannot open a second dialog or alert.
            cards.removeObserver(this@WasteYardDetailFragmentOpenPreparedQrObserver)
            fragment.qrLoading = false
            fragment.updateBottomButton()
            val message = when {
                // An owner change takes priority, so even a found card leads to the
                // expired-session notice. SUCCESS with no usable card means none exists, and any
                // other status gets the offline message.
                owner != WasteAccess.currentOwner() ->
                    R.string.waste_session_expired
                card != null -> null
                res.status == Status.SUCCESS -> R.string.waste_qr_no_card
                else -> R.string.waste_qr_offline
            }
            if (message != null) {
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.waste_notice_title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
                return
            }

            // The danger note is shown only when one of this yard's dangerous waste types has a
            // quantity entered in the current flow state.
            val requiresInstruction = fragment.yard?.wasteTypes?.any { type ->
                type.dangerous == true &&
                    fragment.flowState?.quantities?.containsKey(type.id) == true
            } == true
            // card cannot be null here, because message is null only in the card != null branch,
            // and the filter has already rejected a blank qrCodeScheme.
            QrCodeDialogFragment.showDialog(
                fragment.childFragmentManager,
                card!!.totpSecret,
                card.number,
                card.qrCodeScheme!!,
                requestKey = "waste_detail_qr_result",
                bottomMessage = if (requiresInstruction) fragment.getString(R.string.waste_qr_danger) else null,
                owner = owner
            )
        }
    }
