/*
 * Creates a fresh, empty MutableLiveData for item guids; each call returns a new instance.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object CityguideViewModelItemsGuidInit : () -> MutableLiveData<List<Long>> {
    override fun invoke(): MutableLiveData<List<Long>> {
        return MutableLiveData<List<Long>>()
    }
}
