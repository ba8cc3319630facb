/*
 * Exposes each ticket operation as LiveData of Resource. Each call builds a fresh resource object
 * and returns its asLiveData result, so calls share no request state. loadProfiTicket,
 * loadProfiTickets and editProfiTickets reach ticketProfiInstance. loadCategoriesFromDb is the
 * exception: it reads the category table directly from localDB, which
 * LoadTicketsWithOfflineDataResource.saveCallResult fills.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.localDB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.tickets.BaseError
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginReq
import cz.jalmevel.et_kutils.tickets.TicketProfiLoginRes
import cz.jalmevel.et_kutils.tickets.TicketRes

object TicketRepository {
    fun loadTickets(): LiveData<Resource<TicketListRes>> {
        return LoadTicketsResource().asLiveData()
    }

    /**
     * Unlike loadTickets, this reads tickets from the local database and refreshes them from the
     * network, so it yields List<Ticket> rather than TicketListRes.
     */
    fun loadTicketsWithOfflineData(): LiveData<Resource<List<Ticket>>> {
        return LoadTicketsWithOfflineDataResource().asLiveData()
    }

    fun loadTicket(id: String): LiveData<Resource<TicketRes>> {
        return LoadTicketResource(id).asLiveData()
    }

    fun loadProfiTicket(id: String): LiveData<Resource<TicketRes>> {
        return LoadProfiTicketResource(id).asLiveData()
    }

    fun createTicket(ticketDraft: TicketDraft): LiveData<Resource<BaseError>> {
        return CreateTicketResource(ticketDraft).asLiveData()
    }

    /**
     * Returns the raw LiveData from the DAO without a Resource wrapper, so callers get no loading
     * or error state here.
     */
    fun loadCategoriesFromDb(): LiveData<List<TicketCategory>> {
        return appContext.localDB.ticketCategoryDao().loadAll()
    }

    fun loginTicketingProfi(loginReq: TicketProfiLoginReq): LiveData<Resource<TicketProfiLoginRes>> {
        return LoginTicketingProfiResource(loginReq).asLiveData()
    }

    fun loadProfiTickets(): LiveData<Resource<TicketListRes>> {
        return LoadProfiTicketsResource().asLiveData()
    }

    fun editProfiTickets(
        id: String,
        ticketDraft: TicketDraft
    ): LiveData<Resource<TicketRes>> {
        return EditProfiTicketsResource(id, ticketDraft).asLiveData()
    }

    /**
     * isProfi defaults to true, so a caller posting through ticketInstance must pass false
     * explicitly.
     */
    fun createCommentForTicket(
        ticketId: String,
        ticketComment: TicketCommentReq,
        isProfi: Boolean = true
    ): LiveData<Resource<BaseError>> {
        return CreateCommentForTicketResource(
            isProfi,
            ticketId,
            ticketComment
        ).asLiveData()
    }
}
