/*
 * Writes each edited email into the shared Booking, then asks the fragment to recheck whether
 * sending is enabled. The valid flag is not used.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class BookingFragmentEmailChangedDelegate internal constructor(private val booking: Booking,
                  private val fragment: BookingFragment) : IEditTextDelegate {

    override fun afterTextChanged(email: String, valid: Boolean) {
        booking.email = email
        fragment.checkSendEnabled()
    }
}
