/*
 * Acts as a click callback that opens the booking detail screen for this reservation's id and the
 * fragment's organization id, and does nothing when either the id or navigator is null.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationBooking

internal class BookingDetailClick(
    private val reservation: ReservationBooking,
    private val fragment: ReservationMyListFragment
) : Function0<Unit> {
    override fun invoke() {
        val id = reservation.id
        if (id != null) {
            val navigator = fragment.navigator
            if (navigator != null) {
                navigator.navigate(ReservationBookingDetailFragment.newInstance(id, fragment.organizationId))
            }
        }
    }
}
