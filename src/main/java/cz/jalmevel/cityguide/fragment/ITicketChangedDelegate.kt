/*
 * Callback that hands a changed library Ticket to its implementer.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.tickets.Ticket

interface ITicketChangedDelegate {
    fun changed(item: Ticket)
}
