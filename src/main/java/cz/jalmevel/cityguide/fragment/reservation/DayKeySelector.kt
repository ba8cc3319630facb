/*
 * Sort key selector giving a slot's dayKey, with null mapped to an empty string so that such slots
 * sort first in ascending order.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.fragment.reservation.ReservationBookingDetailFragment.SlotTimeRange

internal object DayKeySelector : (SlotTimeRange) -> Comparable<*> {
        override fun invoke(it: SlotTimeRange): Comparable<*> = it.dayKey ?: ""
    }
