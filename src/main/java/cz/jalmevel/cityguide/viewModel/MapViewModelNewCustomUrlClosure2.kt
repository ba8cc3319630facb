package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewCustomUrlClosure2 : () -> MutableLiveData<String> {
    override fun invoke() = MutableLiveData<String>()
}
