/*
 * Writes each edited name into the shared Booking, then asks the fragment to recheck whether
 * sending is enabled. The valid flag is not used.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class BookingFragmentNameChangedDelegate internal constructor(private val booking: Booking,
                 private val fragment: BookingFragment) : IEditTextDelegate {

    override fun afterTextChanged(textNew: String, valid: Boolean) {
        booking.name = textNew
        fragment.checkSendEnabled()
    }
}
