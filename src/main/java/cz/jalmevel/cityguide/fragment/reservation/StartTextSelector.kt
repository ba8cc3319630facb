/*
 * Sort key selector that returns a slot's startText directly as the comparison key, with no
 * fallback value substituted.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.fragment.reservation.ReservationBookingDetailFragment.SlotTimeRange

internal object StartTextSelector : (SlotTimeRange) -> Comparable<*> {
        override fun invoke(it: SlotTimeRange): Comparable<*> = it.startText
    }
