package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewSectionGuidClosure2 : () -> MutableLiveData<Long> {
    override fun invoke() = MutableLiveData<Long>()
}
