package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewMhdUrlClosure2 : () -> MutableLiveData<String> {
    override fun invoke() = MutableLiveData<String>()
}
