/*
 * Orders items by the start date of their first relevant date, with ItemUtils.getRelevantDates
 * deciding which dates count.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Date

class DatesComparator {

    /**
     * The companion itself is the Comparator, so DatesComparator can be passed directly, for
     * example to sortedWith.
     */
    companion object : Comparator<ItemFull> {
        override fun compare(a: ItemFull, b: ItemFull): Int {
            return compareDates(a.dates, b.dates)
        }

        /**
         * Compares by the first relevant (not passed) start date; items without one go last
         */
        fun compareDates(a: List<Date>, b: List<Date>): Int {
            val aStart = ItemUtils.getRelevantDates(a)?.firstOrNull()?.startDate
            val bStart = ItemUtils.getRelevantDates(b)?.firstOrNull()?.startDate
            return when {
                aStart == null && bStart == null -> 0
                aStart == null -> 1
                bStart == null -> -1
                else -> aStart.compareTo(bStart)
            }
        }
    }
}
