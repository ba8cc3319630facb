/*
 * Puts a picked image Uri at slot i of the ticket's imagesPath, replacing any entry there; returns
 * null when the list isn't an ArrayList.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri

internal class TicketCreateFragmentSetPickedImage(private val fragment: TicketCreateFragment) : (Int, Uri) -> Unit? {
    override fun invoke(i: Int, path: Uri): Unit? {
        if (fragment.ticket.imagesPath.size > i) {
            (fragment.ticket.imagesPath as? ArrayList<Uri>)?.removeAt(i)
        }
        return (fragment.ticket.imagesPath as? ArrayList<Uri>)?.add(i, path)
    }
}
