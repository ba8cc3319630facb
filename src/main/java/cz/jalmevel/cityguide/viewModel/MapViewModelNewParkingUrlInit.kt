/*
 * Factory that creates a fresh, empty MutableLiveData of String each time it is invoked.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewParkingUrlInit : () -> MutableLiveData<String> {
    override fun invoke() = MutableLiveData<String>()
}
