/*
 * Orders TimeRange values ascending by start alone, so two ranges with the same start compare
 * equal whatever their ends are.
 */
package cz.jalmevel.cityguide.fragment.reservation

import kotlin.comparisons.compareValues

private class MergedTimeRangeComparator :
    Comparator<ReservationTimeSlotsFragment.TimeRange> {
    override fun compare(
        o1: ReservationTimeSlotsFragment.TimeRange,
        o2: ReservationTimeSlotsFragment.TimeRange
    ): Int {
        return compareValues(
            o1.start,
            o2.start
        )
    }
}
