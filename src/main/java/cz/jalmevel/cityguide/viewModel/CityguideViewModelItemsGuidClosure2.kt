package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object CityguideViewModelItemsGuidClosure2 : () -> MutableLiveData<List<Long>> {
    override fun invoke(): MutableLiveData<List<Long>> {
        return MutableLiveData<List<Long>>()
    }
}
