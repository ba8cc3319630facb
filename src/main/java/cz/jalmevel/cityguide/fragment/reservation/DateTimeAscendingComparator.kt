/*
 * Orders Date values oldest first by comparing their epoch millisecond times, so two instances
 * holding the same instant compare as equal.
 */
package cz.jalmevel.cityguide.fragment.reservation

import java.util.Date
import kotlin.comparisons.compareValues

private class DateTimeAscendingComparator : Comparator<Date> {
            override fun compare(
                o1: Date,
                o2: Date
            ): Int {
                return compareValues(
                    o1.time,
                    o2.time
                )
            }
        }
