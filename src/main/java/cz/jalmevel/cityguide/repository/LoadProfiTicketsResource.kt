/*
 * Fetches the ticket list from ticketProfiInstance without parameters as a network-only resource.
 * LoadTicketsResource is the ticketInstance counterpart.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketListRes

class LoadProfiTicketsResource : NetworkOnlyResource<TicketListRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketListRes>> {
        return CityguideClient.ticketProfiInstance.getTickets()
    }
}
