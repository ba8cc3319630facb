/*
 * Sort key selector returning timeFrom, with null mapped to an empty string so that such entries
 * sort first in ascending order.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationAvailability

internal object TimeFromSelector : (ReservationAvailability) -> Comparable<*> {
        override fun invoke(it: ReservationAvailability): Comparable<*> = it.timeFrom ?: ""
    }
