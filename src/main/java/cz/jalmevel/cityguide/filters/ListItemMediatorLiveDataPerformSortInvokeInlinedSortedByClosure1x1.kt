package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull
import java.util.Date
import kotlin.comparisons.compareValues

class ListItemMediatorLiveDataPerformSortInvokeInlinedSortedByClosure1x1<T> : Comparator<Pair<ItemFull, Date?>> {

    override fun compare(o1: Pair<ItemFull, Date?>, o2: Pair<ItemFull, Date?>): Int {
        return compareValues(o1.second, o2.second)
    }

}
