/*
 * Stores the chosen time string in the Booking, then has the fragment recheck whether sending is
 * enabled.
 */
package cz.jalmevel.cityguide.fragment

internal class BookingFragmentOnTimeSelected(private val booking: Booking,
                      private val fragment: BookingFragment) : (String) -> Unit {

    override fun invoke(time: String) {
        booking.time = time
        fragment.checkSendEnabled()
    }
}
