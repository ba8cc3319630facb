/*
 * Serves tickets from the local database while keeping the ticket and category tables in step with
 * ticketInstance.getTickets. loadFromDb supplies the LiveData, shouldFetch asks for the network
 * every time, and saveCallResult writes each response into localDB. For each table, rows whose ids
 * are missing from the response are deleted before the incoming rows are inserted, so the stored
 * rows follow the latest list.
 */
package cz.jalmevel.cityguide.repository

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.localDB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.repository.NetworkBoundResource
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketListRes

class LoadTicketsWithOfflineDataResource : NetworkBoundResource<List<Ticket>, TicketListRes>() {
    override fun createCall(): LiveData<ApiResponse<TicketListRes>> {
        return CityguideClient.ticketInstance.getTickets()
    }

    override fun saveCallResult(item: TicketListRes) {
        // Only a non-null category list touches the category table. A null body or a null list
        // leaves the stored categories as they are.
        item.body?.ticketCategoriesList?.let { categories ->
            appContext.localDB.ticketCategoryDao()
                .deleteNotInAll(categories.map { category -> category.id })
            // Keep the user's previous selection; new categories start checked
            appContext.localDB.ticketCategoryDao().loadAllNotLiveData().also {
                // The stored rows are read before insertAll so that the previous checked flags can
                // still be copied. For example, with category 1 stored unchecked and incoming
                // categories 1 and 2, category 1 stays unchecked and category 2 becomes checked.
                // If nothing is stored, every category starts checked.
                categories.forEach { category ->
                    category.checked = it?.find { innerIt ->
                        innerIt.id == category.id
                    }?.checked ?: true
                }
            }

            appContext.localDB.ticketCategoryDao().insertAll(categories)
        }

        // Tickets follow the same delete-then-insert order, and a null ticket list leaves the
        // ticket table untouched.
        item.body?.ticketsList?.let { tickets ->
            appContext.localDB.ticketDao()
                .deleteNotInAll(tickets.map { ticket -> ticket.id })
            appContext.localDB.ticketDao().insertAll(tickets)
        }
    }

    override fun shouldFetch(data: List<Ticket>?): Boolean {
        // Returning true means the network is queried on every load, even when the database
        // already holds tickets.
        return true
    }

    override fun loadFromDb(): LiveData<List<Ticket>> {
        return appContext.localDB.ticketDao().loadAll()
    }
}
