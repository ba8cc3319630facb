/*
 * Sort key selector returning dayOfWeek, with null replaced by Int.MAX_VALUE so that entries
 * without a day sort last in ascending order.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationAvailability

internal object DayOfWeekSelector : (ReservationAvailability) -> Comparable<*> {
        override fun invoke(it: ReservationAvailability): Comparable<*> = it.dayOfWeek ?: Int.MAX_VALUE
    }
