/*
 * Each invoke returns the LiveData list of ItemFull from the item DAO's loadNewestEvents query.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull

internal object CityguideViewModelPinpointEventsInit : () -> LiveData<List<ItemFull>> {
    override fun invoke(): LiveData<List<ItemFull>> {
        return App.database.itemDao().loadNewestEvents()
    }
}
