package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

/**
 * Each invoke creates a fresh, empty MutableLiveData of a Long list.
 */
internal object MapViewModelNewItemGuidsInit : () -> MutableLiveData<List<Long>> {
    override fun invoke() = MutableLiveData<List<Long>>()
}
