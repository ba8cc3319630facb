/*
 * Orders pairs by their Date alone, ascending, so the Long? first component never affects the
 * order.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull
import java.util.Date
import kotlin.comparisons.compareValues

class ListItemMediatorLiveDataUpcomingDateComparator : Comparator<Pair<Long?, Date>> {

    override fun compare(o1: Pair<Long?, Date>, o2: Pair<Long?, Date>): Int {
        return compareValues(o1.second, o2.second)
    }

}
