/*
 * Declares the two voucher tab values, ACTIVE and HISTORY, in that order.
 */
package cz.jalmevel.cityguide.fragment.vouchers

enum class VoucherTab {
    ACTIVE,
    HISTORY
}
