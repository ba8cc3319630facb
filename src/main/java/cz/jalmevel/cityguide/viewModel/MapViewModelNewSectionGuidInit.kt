package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

/**
 * Each invoke creates a fresh, empty MutableLiveData of Long.
 */
internal object MapViewModelNewSectionGuidInit : () -> MutableLiveData<Long> {
    override fun invoke() = MutableLiveData<Long>()
}
