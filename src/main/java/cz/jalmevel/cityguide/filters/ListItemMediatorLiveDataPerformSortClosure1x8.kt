package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull

object ListItemMediatorLiveDataPerformSortClosure1x8 : (ItemFull) -> Comparable<*>? {
    override operator fun invoke(it: ItemFull)
            = it.title
}
