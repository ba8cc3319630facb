/*
 * Loads one ticket by id and splits the outcome into separate ticket, loading and error streams.
 * Setting ticketId drives ticketRes through switchMap, which chooses the profi or regular
 * repository call from the constructor flag. The ticket, loading and error mediators each observe
 * ticketRes, and the ticket mediator also stores the response settings.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketRes
import cz.jalmevel.et_kutils.tickets.TicketSettings

class TicketDetailViewModel(isProfi: Boolean = false) : ViewModel() {

    val ticketId: MutableLiveData<String?> by lazy { MutableLiveData<String?>() }

    /**
     * A null id yields an absent source, so no request is made, and each new id replaces the
     * previous load.
     */
    val ticketRes: LiveData<Resource<TicketRes>> by lazy {
        ticketId.switchMap { ticketId ->
            if (ticketId == null)
                AbsentLiveData.create()
            else {
                if (isProfi)
                    TicketRepository.loadProfiTicket(ticketId)
                else
                    TicketRepository.loadTicket(ticketId)
            }
        }
    }

    var ticketSettings: TicketSettings? = null

    val ticket by lazy {
        val data = MediatorLiveData<Ticket>()

        data.addSource(ticketRes) { res ->
            if (res.status != Status.LOADING) {
                // Settings are refreshed only while ticket has an active observer, since mediator
                // sources are not observed otherwise. A response without a body posts null for
                // both.
                ticketSettings = res.data?.body?.settings
                data.postValue(res.data?.body?.ticket)
            }
        }

        data
    }

    /**
     * Emits true while loading and false for every finished status, errors included.
     */
    val loading by lazy {
        val data = MediatorLiveData<Boolean>()

        data.addSource(ticketRes) { ticketRes ->
            data.postValue(ticketRes.status == Status.LOADING)
        }

        data
    }

    val error by lazy {
        val data = MediatorLiveData<MPError?>()

        data.addSource(ticketRes) { ticketRes ->
            when {
                ticketRes.status == Status.LOADING ->
                    data.postValue(null)
                // A success without a ticket matches no branch, so the previous error value stays.
                ticketRes.status == Status.SUCCESS && ticketRes.data?.body?.ticket != null ->
                    data.postValue(null)
                ticketRes.status == Status.ERROR ->
                    data.postValue(MPError("Chyba", "Neznámá chyba"))
                ticketRes.status == Status.ERROR_AUTHORIZATION ->
                    data.postValue(MPError("Chyba", "Chyba autorizace"))
                ticketRes.status == Status.ERROR_CONNECTION ->
                    data.postValue(MPError("Chyba", "Chyba připojení"))
            }
        }

        data
    }
}
