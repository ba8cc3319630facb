/*
 * Sends a TicketProfiLoginReq to loginTicketInstance as a network-only request and yields the
 * TicketProfiLoginRes. It is the only resource shown that uses that client.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkOnlyResource
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes

class LoginTicketingProfiResource(
    private val loginReq: TicketProfiLoginReq
) : NetworkOnlyResource<TicketProfiLoginRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketProfiLoginRes>> {
        return CityguideClient.loginTicketInstance.loginTicketingProfi(loginReq)
    }
}
