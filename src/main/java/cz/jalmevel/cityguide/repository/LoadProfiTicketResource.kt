/*
 * Fetches a single ticket by id from ticketProfiInstance as a network-only resource yielding
 * TicketRes. LoadTicketResource makes the same call on ticketInstance.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketRes

class LoadProfiTicketResource(
    private val id: String
) : NetworkOnlyResource<TicketRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketRes>> {
        return CityguideClient.ticketProfiInstance.getTicket(id)
    }
}
