/*
 * Maps an item to its guid as the key to order items by.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull

object ListItemMediatorLiveDataGuidSelector : (ItemFull) -> Comparable<*>? {
    override operator fun invoke(it: ItemFull)
            = it.guid
}
