package cz.jalmevel.cityguide.filters

import cz.jalmevel.cityguide.model.ItemFull

object ListItemMediatorLiveDataPerformSortClosure1x7 : (ItemFull) -> Comparable<*>? {
    override operator fun invoke(it: ItemFull)
            = it.sortIndex
}
