/*
 * Factory that returns a new, empty MutableLiveData of String on each call.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewClosureUrlInit : () -> MutableLiveData<String> {
    override fun invoke() = MutableLiveData<String>()
}
