/*
 * Sort key selector giving startMillis, with null mapped to Long.MAX_VALUE so that slots without a
 * start time sort after timed ones.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.fragment.reservation.ReservationBookingDetailFragment.SlotTimeRange

internal object StartMillisSelector : (SlotTimeRange) -> Comparable<*> {
        override fun invoke(it: SlotTimeRange): Comparable<*> = it.startMillis ?: Long.MAX_VALUE
    }
