/*
 * Each invoke returns a new MutableLiveData for a list of strings, holding no value yet.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object CityguideViewModelItemPoisUrlsInit : () -> MutableLiveData<List<String>> {
    override fun invoke(): MutableLiveData<List<String>> {
        return MutableLiveData<List<String>>()
    }
}
