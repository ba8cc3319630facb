/*
 * Maps an item to its title, giving a key to order items by.
 */
package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull

object ListItemMediatorLiveDataTitleSelector : (ItemFull) -> Comparable<*>? {
    override operator fun invoke(it: ItemFull)
            = it.title
}
