package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object MapViewModelNewParkingUrlClosure2 : () -> MutableLiveData<String> {
    override fun invoke() = MutableLiveData<String>()
}
