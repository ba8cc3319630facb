/*
 * Submits a new ticket draft as a network-only request: createCall hands the draft to
 * ticketInstance.createTickets, and the reply is typed as BaseError.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.TicketDraft

class CreateTicketResource(
    private val ticketDraft: TicketDraft
) : NetworkOnlyResource<BaseError>() {
    override fun createCall(): LiveData<ApiResponse<BaseError>> {
        // This always uses ticketInstance, because unlike the comment resource there is no isProfi
        // switch here.
        return CityguideClient.ticketInstance.createTickets(ticketDraft)
    }
}
