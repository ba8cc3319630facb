/*
 * Writes each edited phone number into the shared Booking, then asks the fragment to recheck
 * whether sending is enabled. The valid flag is not used.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class BookingFragmentPhoneChangedDelegate internal constructor(private val booking: Booking,
                   private val fragment: BookingFragment) : IEditTextDelegate {

    override fun afterTextChanged(phone: String, valid: Boolean) {
        booking.phone = phone
        fragment.checkSendEnabled()
    }
}
