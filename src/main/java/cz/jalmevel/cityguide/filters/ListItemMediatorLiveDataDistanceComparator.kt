/*
 * Orders items by ascending distance; compareValues puts a null distance before any set one.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull
import kotlin.comparisons.compareValues

class ListItemMediatorLiveDataDistanceComparator : Comparator<ItemFull> {

    override fun compare(o1: ItemFull, o2: ItemFull): Int {
        return compareValues(o1.distance, o2.distance)
    }

}
