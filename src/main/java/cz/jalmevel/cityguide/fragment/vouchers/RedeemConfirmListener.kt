/*
 * Wraps a fragment and voucher as a function value for a dialog button; the dialog and button
 * index are ignored on click.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.content.DialogInterface
import cz.jalmevel.cityguide.model.Voucher

// Dialog confirmation callback that redeems the given voucher
class RedeemConfirmListener (private val fragment: VoucherDetailFragment, private val voucher: Voucher) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialog: DialogInterface, which: Int) {
        fragment.redeemVoucher(voucher)
    }
}
