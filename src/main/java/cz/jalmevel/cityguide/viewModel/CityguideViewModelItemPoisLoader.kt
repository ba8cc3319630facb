/*
 * Turns a list of POI URLs into LiveData of the matching items, read through the item DAO.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.network.util.AbsentLiveData

internal object CityguideViewModelItemPoisLoader : (List<String>) -> LiveData<List<ItemFull>> {
    override fun invoke(poiUrls: List<String>): LiveData<List<ItemFull>> {
        return when {
            // An empty URL list skips the database and returns AbsentLiveData instead of a query
            // with no values.
            poiUrls.isEmpty() -> AbsentLiveData.create()
            else -> App.database.itemDao().loadByUrls(poiUrls)
        }
    }
}
