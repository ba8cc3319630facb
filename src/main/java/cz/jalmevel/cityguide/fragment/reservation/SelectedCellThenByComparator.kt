/*
 * Wraps a base comparator and breaks its ties by the fragment's sortable value of each cell's
 * startAt. Paired with SelectedCellDateComparator, cells on the same date come out in start-time
 * order.
 */
package cz.jalmevel.cityguide.fragment.reservation

import kotlin.comparisons.compareValues

private class SelectedCellThenByComparator(
    private val baseComparator: Comparator<ReservationTimeSlotsFragment.SelectedCell>,
    private val fragment: ReservationTimeSlotsFragment
) : Comparator<ReservationTimeSlotsFragment.SelectedCell> {
    override fun compare(
        o1: ReservationTimeSlotsFragment.SelectedCell,
        o2: ReservationTimeSlotsFragment.SelectedCell
    ): Int {
        val dateCompare = baseComparator.compare(o1, o2)
        // Any nonzero result from the base comparator is final, so startAt is consulted only for
        // ties.
        if (dateCompare != 0) return dateCompare
        return compareValues(
            fragment.toSortableTimeValue(o1.cell.startAt),
            fragment.toSortableTimeValue(o2.cell.startAt)
        )
    }
}
