/*
 * Orders SelectedCell items by the epoch milliseconds of their day view's date. Cells whose day
 * view has no date sort last and tie with each other.
 */
package cz.jalmevel.cityguide.fragment.reservation

import kotlin.comparisons.compareValues

private class SelectedCellDateComparator :
    Comparator<ReservationTimeSlotsFragment.SelectedCell> {
    override fun compare(
        o1: ReservationTimeSlotsFragment.SelectedCell,
        o2: ReservationTimeSlotsFragment.SelectedCell
    ): Int {
        return compareValues(
            o1.dayView.date?.time ?: Long.MAX_VALUE,
            o2.dayView.date?.time ?: Long.MAX_VALUE
        )
    }
}
