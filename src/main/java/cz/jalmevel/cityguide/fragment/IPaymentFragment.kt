/*
 * Callback with a single paymentDone notification for its implementer.
 */
package cz.jalmevel.cityguide.fragment

interface IPaymentFragment {
    fun paymentDone()
}
