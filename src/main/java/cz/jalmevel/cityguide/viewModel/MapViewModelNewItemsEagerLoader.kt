/*
 * Function object that loads the ItemFull rows for a list of guids as LiveData through the app
 * database's itemDao.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull

internal object MapViewModelNewItemsEagerLoader : (List<Long>) -> LiveData<List<ItemFull>> {
    override fun invoke(guids: List<Long>) = App.database.itemDao().loadByGuids(guids)
}
