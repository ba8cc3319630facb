/*
 * Maps an item to its sortIndex, giving a key to order items by.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull

object ListItemMediatorLiveDataSortIndexSelector : (ItemFull) -> Comparable<*>? {
    override operator fun invoke(it: ItemFull)
            = it.sortIndex
}
