package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData

import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.TicketListRes

/**
 * The parameter is nullable, so any value, null included, gives a fresh loadProfiTickets call.
 */
internal object TicketProfiListViewModelTicketsResLoader : (Boolean?) -> LiveData<Resource<TicketListRes>> {
    // The reload trigger value is ignored; every trigger reloads the full list.
    override fun invoke(reload: Boolean?): LiveData<Resource<TicketListRes>> =
        TicketRepository.loadProfiTickets()
}
