package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewItemGuidsClosure2 : () -> MutableLiveData<List<Long>> {
    override fun invoke() = MutableLiveData<List<Long>>()
}
