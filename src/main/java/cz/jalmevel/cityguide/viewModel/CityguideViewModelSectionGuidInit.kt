/*
 * Each invoke returns a fresh, empty MutableLiveData of Long, not shared between calls.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object CityguideViewModelSectionGuidInit : () -> MutableLiveData<Long> {
    override fun invoke(): MutableLiveData<Long> {
        return MutableLiveData<Long>()
    }
}
