/*
 * Dialog button listener that ignores the dialog and the button index, and has the detail fragment
 * send CLOSED status for the given ticket's id.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketStatus

internal class TicketDetailFragmentCloseTicket(private val fragment: TicketDetailFragment, private val item: Ticket) : (DialogInterface, Int) -> Unit {
    override fun invoke(dialogInterface: DialogInterface, i: Int) {
        fragment.sendStatus(item.id, TicketStatus.CLOSED)
    }
}
