package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData
import cz.jalmevel.cityguide.preparator.Item

/**
 * Each invoke creates a fresh, empty MutableLiveData holding a list of preparator Item.
 */
internal object MapViewModelNewParkingItemsInit : () -> MutableLiveData<List<Item>> {
    override fun invoke() = MutableLiveData<List<Item>>()
}
