/*
 * Supplies, as an invokable function object, the preference-backed live value for the
 * only-my-tickets setting from TicketPrefs.
 */
package cz.jalmevel.cityguide.viewModel

import cz.jalmevel.et_kutils.SharedPreferenceLiveData
import cz.jalmevel.et_kutils.tickets.TicketPrefs

internal object TicketProfiListViewModelMyTicketsOnlyInit : () -> SharedPreferenceLiveData<String?> {
    override fun invoke(): SharedPreferenceLiveData<String?> = TicketPrefs.getOnlyMyTicketsLiveData()
}
