/*
 * Declares a single send callback with no arguments or result.
 */
package cz.jalmevel.cityguide.fragment

interface TicketCommentDialogFragmentDelegate {
    fun send()
}
