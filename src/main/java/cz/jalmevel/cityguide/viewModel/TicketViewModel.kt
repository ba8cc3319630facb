/*
 * Builds the ticket list screen's state from chained LiveData. A flag chooses between synced
 * tickets from the repository and locally saved drafts. Repository tickets are filtered by the
 * checked categories. The loading flag, the filtered list and the error message all derive from
 * the same ticket resource. Most sources are lazy, so each is first built when read.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketPrefs

class TicketViewModel: ViewModel() {

    val offlineTickets: LiveData<Resource<List<Ticket>>> by lazy {
        // When the flag turns true, the source switches to an absent LiveData, so no ticket load
        // runs while drafts are shown. Switching back to false asks the repository for a new load.
        showUncomplete.switchMap {
            if (!it){
                TicketRepository.loadTicketsWithOfflineData()
            }else{
                AbsentLiveData.create()
            }
        }
    }

    val offlineCats: LiveData<List<TicketCategory>> by lazy {
        TicketRepository.loadCategoriesFromDb()
    }

    val loading:MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            this.addSource(offlineTickets){
                // This is true only while the resource is loading. A null resource gives false.
                this.postValue(it?.status == Status.LOADING)
            }
        }
    }

    val uncompleteTickets: SharedPreferenceLiveData<List<TicketDraftLocal>> by lazy {
        TicketPrefs.getUnCompleteTicketLiveData()
    }

    val filteredTickets: MediatorLiveData<List<Ticket>> by lazy {
        MediatorLiveData<List<Ticket>>().apply {

            fun assign(){
                // A ticket is kept only when its category id matches a checked category. Tickets
                // with a null category are dropped, and so is every ticket while categories are
                // still null. If there is no ticket data, null is posted.
                val f = offlineTickets.value?.data?.filter {
                    val the = it
                    offlineCats.value?.filter { it.checked }?.firstOrNull{it.id == the.category?.id} != null
                }

                this.postValue(f)
            }

            this.addSource(offlineCats){
                assign()
            }

            this.addSource(offlineTickets){
                // Loading emissions and emissions without data are skipped, so the list keeps its
                // last value during a refresh.
                if (it != null && it.status != Status.LOADING && it.data != null)
                    assign()
            }
        }
    }

    val showUncomplete = MutableLiveData<Boolean>().apply {
        this.value = false
    }

    val allTickets by lazy {
        MediatorLiveData<Pair<List<Ticket>?,List<TicketDraftLocal>?>>().apply {

            // Only one side of the pair is filled: drafts when the flag is true, otherwise the
            // filtered tickets.
            fun assign(){
                if (showUncomplete.value == true){
                    postValue(Pair(null,uncompleteTickets.value))
                }else{
                    postValue(Pair(filteredTickets.value,null))
                }
            }

            this.addSource(filteredTickets){ assign() }
            this.addSource(uncompleteTickets){ assign() }
            this.addSource(showUncomplete){
                if (it){
                    postValue(Pair(null,uncompleteTickets.value))
                }else{
                    postValue(Pair(filteredTickets.value,null))
                }
            }
        }
    }



    val error: MediatorLiveData<MPError> by lazy {

        MediatorLiveData<MPError>().apply {

            fun status(it: Resource<out List<Ticket>>) {
                // A successful but empty result matches no branch below, so nothing is posted and
                // any earlier message stays.
                if ((it.status == Status.LOADING)||((it.status == Status.SUCCESS)&&(!it.data.isNullOrEmpty()))){
                    postValue(null)
                }else{

                    if (it.status == Status.ERROR){
                        postValue(MPError(title = "Chyba",subtitle = "Neznámá chyba"))
                    }else if (it.status == Status.ERROR_AUTHORIZATION){
                        postValue(MPError(title = "Chyba",subtitle = "Chyba autorizace"))
                    }else if (it.status == Status.ERROR_CONNECTION){
                        postValue(MPError(title = "Chyba",subtitle = "Pro stažení aktuálních dat je vyžadováno připojení k internetu.\n\nV offline režimu je možné uložit rozpracovanou závadu jako koncept. Seznam konceptů naleznete pod tlačítkem vpravo nahoře."))
                    }
                }
            }

            // Null resources are ignored.
            this.addSource(offlineTickets){ it?.let { status(it) }}
        }
    }
}
