/*
 * Orders ReservationDayView items oldest first by the epoch milliseconds of their date.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationDayView
import kotlin.comparisons.compareValues

private class DayViewDateComparator :
            Comparator<ReservationDayView> {
            override fun compare(
                o1: ReservationDayView,
                o2: ReservationDayView
            ): Int {
                // A null date maps to Long.MAX_VALUE, so undated day views sort after every dated
                // one and tie with each other.
                return compareValues(
                    o1.date?.time ?: Long.MAX_VALUE,
                    o2.date?.time ?: Long.MAX_VALUE
                )
            }
        }
