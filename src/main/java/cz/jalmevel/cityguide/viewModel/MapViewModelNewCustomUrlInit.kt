package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

/**
 * Each invoke creates a fresh, empty MutableLiveData of String.
 */
internal object MapViewModelNewCustomUrlInit : () -> MutableLiveData<String> {
    override fun invoke() = MutableLiveData<String>()
}
