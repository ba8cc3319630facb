/*
 * Sends a comment for one ticket as a network-only request. createCall chooses the client from
 * isProfi and passes the ticket id and the comment to it. The reply is typed as BaseError.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.TicketCommentReq

class CreateCommentForTicketResource(
    private val isProfi: Boolean,
    private val ticketId: String,
    private val ticketComment: TicketCommentReq
) : NetworkOnlyResource<BaseError>() {
    override fun createCall(): LiveData<ApiResponse<BaseError>> {
        // When isProfi is true the request goes to ticketProfiInstance, otherwise to
        // ticketInstance, and both are called with the same createCommentForTickets arguments.
        return (if (isProfi) CityguideClient.ticketProfiInstance else CityguideClient.ticketInstance).createCommentForTickets(
            ticketId,
            ticketComment
        )
    }
}
