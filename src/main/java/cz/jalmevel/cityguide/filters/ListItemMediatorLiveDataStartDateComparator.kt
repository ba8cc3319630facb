/*
 * Orders Date entries by ascending startDate; compareValues places a null start first.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.preparator.Date
import kotlin.comparisons.compareValues

class ListItemMediatorLiveDataStartDateComparator : Comparator<Date> {

    override fun compare(o1: Date, o2: Date): Int {
        return compareValues(o1.startDate, o2.startDate)
    }

}
