package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.MutableLiveData

internal object TicketProfiListViewModelReloadClosure2 : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> = MutableLiveData<Boolean>()
}
