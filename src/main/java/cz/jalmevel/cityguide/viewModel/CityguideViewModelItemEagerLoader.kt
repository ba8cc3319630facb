/*
 * Maps an item guid to LiveData of the matching ItemFull from the item DAO, adding no logic beyond
 * choosing that query.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull

internal object CityguideViewModelItemEagerLoader : (Long) -> LiveData<ItemFull> {
    override fun invoke(itemGuid: Long): LiveData<ItemFull> {
        return App.database.itemDao().loadByGuid(itemGuid)
    }
}
