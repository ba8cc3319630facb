/*
 * Loads a ticket list from the server and derives the screen's loading flag, error, filter choices
 * and filtered list from it. A value posted to reload is switch-mapped into ticketsRes. ticketsRes
 * feeds loading, error, categories, status and filteredTickets_2. categories and status combine
 * server or enum data with checked sets stored through TicketPrefs. filteredTickets_2 and
 * isFilterChecked rerun whenever any filter input changes, reading the current value of each one.
 * All mediators are lazy, so their sources are attached only when a property is first read, and
 * every update goes through postValue.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketListRes
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.tickets.TicketStatus

class TicketProfiListViewModel : ViewModel() {

    /**
     * Signalize reload records from server
     */
    val reload: MutableLiveData<Boolean> by lazy(TicketProfiListViewModelReloadInit)

    /**
     * Objekty zavad ze serveru
     */
    val ticketsRes: LiveData<Resource<TicketListRes>> by lazy {
        // Each new reload value switches to a fresh source from the loader, and only the latest
        // source is followed.
        reload.switchMap(TicketProfiListViewModelTicketsResLoader)
    }

    /**
     * A SUCCESS resource with null data matches no branch, so the error value posted before stays
     * in place. Any other status not listed here also posts nothing.
     */
    private fun postErrorStatus(data: MediatorLiveData<MPError?>, resource: Resource<TicketListRes>) {
        when {
            resource.status == Status.LOADING -> {
                data.postValue(null)
            }
            resource.status == Status.SUCCESS
                    && resource.data != null -> {
                data.postValue(null)
            }
            resource.status == Status.ERROR -> {
                data.postValue(MPError("Chyba", "Neznámá chyba"))
            }
            resource.status == Status.ERROR_AUTHORIZATION -> {
                data.postValue(MPError("Chyba", "Chyba autorizace"))
            }
            resource.status == Status.ERROR_CONNECTION -> {
                data.postValue(
                    MPError(
                        "Chyba",
                        "Pro stažení aktuálních dat je vyžadováno připojení k internetu.\n\nV offline režimu je možné uložit rozpracovanou závadu jako koncept. Seznam konceptů naleznete pod tlačítkem vpravo nahoře."
                    )
                )
            }
        }
    }

    /**
     * Posts false for a null resource and for every non-LOADING status.
     */
    val loading: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(ticketsRes) {
                postValue(it?.status == Status.LOADING)
            }
        }
    }



    /**
     * filterFromTo only switches date filtering on or off in getFilteredTickets; filterFrom and
     * filterTo supply the bounds.
     */
    val filterFromTo = TicketPrefs.getDateFilterLiveData()
    val filterFrom = TicketPrefs.getCalendarFromLiveData()
    val filterTo = TicketPrefs.getCalendarToLiveData()
    /**
     * Checked id sets stored under the "CATEGORY" and "STATUS" keys; categoriesFilter and
     * statusFilter match against them as strings.
     */
    val categoriesOffline = TicketPrefs.getCheckedFilterLiveData("CATEGORY")
    val statusOffline = TicketPrefs.getCheckedFilterLiveData("STATUS")

    /**
     * Kategorie dostupne k filtrovani
     * Je součástí seznamu objektů ticketsRes.value?.data?.body?.ticketCategoriesList
     */
    val categories: MediatorLiveData<List<TicketCategory>> by lazy {
        MediatorLiveData<List<TicketCategory>>().apply {
            addSource(ticketsRes) {
                // LOADING emissions are skipped, so the list is not rebuilt while a reload is in
                // progress.
                if (it?.status != Status.LOADING) {
                    categoriesFilter()
                }
            }
            addSource(categoriesOffline) {
                categoriesFilter()
            }
        }
    }

    /**
     * Sets checked on the same category objects taken from the server response and posts that
     * list. For example, a stored set {"3"} with categories 2 and 3 marks them false and true. A
     * null set leaves all of them unchecked, and a missing list posts null.
     */
    fun categoriesFilter() {
        val categoriesList: List<TicketCategory>? = ticketsRes.value?.data?.body?.ticketCategoriesList
        val checkeds: Set<String>? = categoriesOffline.value
        categoriesList?.forEach { category ->
            category.checked = checkeds?.contains(category.id) == true
        }
        categories.postValue(categoriesList)
    }

    /**
     * Ask from the settings what items filter
     */
    val status: MediatorLiveData<Map<Int, Boolean>> by lazy {

        MediatorLiveData<Map<Int, Boolean>>().apply {

            addSource(ticketsRes) {
                if (it?.status != Status.LOADING) {
                    statusFilter()
                }
            }

            addSource(statusOffline) {
                statusFilter()
            }

        }

    }

    /**
     * Build map of all statuses with their checked state
     */
    fun statusFilter() {
        // The map is built from every TicketStatus constant rather than from server data, so it
        // has keys before any tickets load. Constants with a null code are skipped. Code 2 counts
        // as checked when the stored set holds "2".
        val allValues: Array<TicketStatus> = TicketStatus.values()
        val myStatuses: Set<String>? = statusOffline.value
        val statusMap = mutableMapOf<Int, Boolean>()

        allValues.forEach {
            val status1 = it.status
            if (null != status1) {
                val b: Boolean = myStatuses?.contains(status1.toString()) == true
                statusMap.put(status1, b)
            }
        }

        status.postValue(statusMap)
    }




    val statusWithOffline: MediatorLiveData<Map<Int, Boolean>> by lazy {
        MediatorLiveData<Map<Int, Boolean>>().apply {
            // The handler is empty, so this mediator keeps status observed but posts nothing of
            // its own.
            addSource(status) {
            }
        }
    }

    /**
     * Filtrovat zavady aby zobrazovalo jen moje
     */
    val myTicketsOnly: SharedPreferenceLiveData<String?> by lazy(TicketProfiListViewModelMyTicketsOnlyInit)

    /**
     * Key in shouldZoomeMap. filteredTickets_2 sets it to true on the first non-loading resource
     * with data and never resets it there.
     */
    val ITEMS_BASIC = "ITEMS_BASIC"

    /**
     * Should zoom to items
     */
    val shouldZoomeMap : HashMap<String, Boolean> = hashMapOf()


    val isFilterChecked: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {

            addSource(status) {
                postValue(isSomeFilterChecked())
            }

            addSource(categories) {
                postValue(isSomeFilterChecked())
            }

            addSource(myTicketsOnly) {
                postValue(isSomeFilterChecked())
            }

            addSource(filterFromTo) {
                postValue(isSomeFilterChecked())
            }

            addSource(filterFrom) {
                postValue(isSomeFilterChecked())
            }

            addSource(filterTo) {
                postValue(isSomeFilterChecked())
            }

        }
    }

    /**
     * Provede filtraci dat podle uzivatelem nastavenych kategory
     */
    @get:JvmName("getFilteredTickets_2")
    val filteredTickets_2: MediatorLiveData<List<Ticket>?> by lazy {

        MediatorLiveData<List<Ticket>?>().apply {

            // Only non-loading resources with data refilter, so a reload or a response without
            // data keeps the previous list.
            addSource(ticketsRes) {
                if(it?.status != Status.LOADING) {
                    if(it?.data != null) {
                        if(shouldZoomeMap.containsKey(ITEMS_BASIC) == false) {
                            shouldZoomeMap.put(ITEMS_BASIC, true)
                        }
                        postValue(getFilteredTickets())
                    }
                }
            }

            /**
             * Filter by status
             */
            addSource(status) {
                // This source and each one below it reruns the whole filter chain against the
                // current values of all inputs.
                postValue(getFilteredTickets())
            }

            /**
             * Filter by category
             */
            addSource(categories) {
                postValue(getFilteredTickets())
            }

            /**
             * Filter by myOnly records
             */
            addSource(myTicketsOnly) {
                postValue(getFilteredTickets())
            }

            /**
             * Filter data po od do day
             */
            addSource(filterFromTo) {
                postValue(getFilteredTickets())
            }

            addSource(filterFrom) {
                postValue(getFilteredTickets())
            }

            addSource(filterTo) {
                postValue(getFilteredTickets())
            }

        }

    }

    val error: MediatorLiveData<MPError?> by lazy {
        MediatorLiveData<MPError?>().apply {
            addSource(ticketsRes) {
                // Null resources are ignored and keep the last error.
                if(it != null) postErrorStatus(this, it)
            }
        }
    }

    /**
     * Spojit stavy filtrovaci statuses a kategori a omezit ticketsRes.data.body.ticketsList filtrem
     */
    fun getFilteredTickets(): List<Ticket>? {

        // Filters run in order: status, category, assignee, then date. An empty selection skips
        // that filter. A null selection keeps no tickets, because the predicate requires it to be
        // non-null. For example, a status map {1: true, 2: false} keeps only tickets with status
        // 1, while a null map removes every ticket.
        val myLogin = myTicketsOnly.value
        val statusesMap: Map<Int, Boolean>? = status.value
        val categoriesl: List<TicketCategory>? = categories.value

        var ticketsl: List<Ticket>? = ticketsRes.value?.data?.body?.ticketsList


        // A missing bound falls back to the Long extreme, which leaves that side of the range
        // open.
        val maxDateDay = filterTo.value?.timeInMillis ?: Long.MAX_VALUE
        val minDateDay =  filterFrom.value?.timeInMillis ?: Long.MIN_VALUE
        val shouldFilterDateByDay = filterFromTo.value

        val statuses: Set<Int>? = statusesMap?.filter { it.value == true }?.keys
        if(statuses == null || statuses.isNotEmpty()) {
            ticketsl = ticketsl?.filter {
                null != it.status
                        && null != statuses
                        && statuses.contains(it.status)
            }
        }

        /**
         * Available categories by the user
         */
        val categories: List<TicketCategory>? = categoriesl?.filter { it.checked == true }
        // A ticket passes only when its category id equals the id of a checked category; tickets
        // without a category are dropped.
        if (categories == null || categories.isNotEmpty()) {
            ticketsl = ticketsl?.filter {
                categories != null
                        && categories.any { c -> c.id == it.category?.id }
            }
        }

        /**
         * If pass myLogin, only items assigned to this user should be returned
         */
        if (myLogin.isNullOrEmpty() == false) {
            // Tickets with no assignee are dropped whenever a login is set.
            ticketsl = ticketsl?.filter { it.assignee?.id == myLogin }
        }

        /**
         * FILTER By date
         */
        if (shouldFilterDateByDay == true) {
            // Tickets with no created date are always kept. Both bounds are inclusive, so a ticket
            // created exactly at filterTo's millisecond passes.
            ticketsl = ticketsl?.filter {
                it.created == null ||
                (
                        it.created?.time!! >= minDateDay
                        && it.created?.time!! <= maxDateDay
                        )
            }
        }

        return ticketsl
    }

    fun isSomeFilterChecked(): Boolean {
        val myLogin = myTicketsOnly.value
        val statusesMapm = status.value
        val categoriesl = categories.value
        val shouldFilterDateByDay = filterFromTo.value


        // True as soon as one filter is active: a non-blank login, at least one true status, one
        // checked category, or date filtering switched on. Null inputs count as inactive, so
        // before the first load this returns false.
        return when {
            myLogin.isNullOrBlank() == false -> {
                true
            }
            statusesMapm?.filter { it.value == true }.isNullOrEmpty() == false -> {
                true
            }
            categoriesl?.filter { it.checked == true }.isNullOrEmpty() == false -> {
                true
            }
            shouldFilterDateByDay == true -> {
                true
            }
            else -> {
                false
            }
        }
    }

}
