/*
 * Works as a no-argument callback that writes the captured draft list back to TicketPrefs, and
 * does nothing when the list is null.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketPrefs

internal class TicketListFragmentUndoDraftDelete(private val oldT: List<TicketDraftLocal>?):
    () -> Unit {

    override fun invoke() {
        oldT?.also {
            TicketPrefs.setInCompleteDefects(it)
        }
    }
}
