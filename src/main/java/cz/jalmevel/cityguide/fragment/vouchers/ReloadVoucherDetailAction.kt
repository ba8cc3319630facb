package cz.jalmevel.cityguide.fragment.vouchers

// Reloads the voucher detail in the given fragment
class ReloadVoucherDetailAction(private val fragment: VoucherDetailFragment) : () -> Unit {
    /**
     * Used as a retry or refresh callback; each call reloads the whole detail again.
     */
    override fun invoke() {
        fragment.loadVoucherDetail()
    }
}
