/*
 * Holds map state for the screen. Each list posted to itemGuids makes itemsEager switch to a
 * database query for the items with those ids. The filteredStaff and gpxPath fields are plain
 * holders that callers assign and read.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.network.experimental.switchMap

/**
 * Map view model
 */
class MapViewModel : ViewModel() {

    /**
     * Staff containing provided items
     */
    var filteredStaff: LiveData<List<SectionFull>>? = null

    /**
     * List of item ids
     */
    val itemGuids: MutableLiveData<List<Long>> by lazy { MutableLiveData<List<Long>>() }

    val itemsEager: LiveData<List<ItemFull>> by lazy {
        itemGuids.switchMap {
            // Each new id list replaces the previous query as the source.
            App.database.itemDao().loadByGuids(it) //eager
        }
    }

    var gpxPath: MutableLiveData<String> = MutableLiveData<String>()

}
