/*
 * Puts a picked image Uri at slot i of the dialog's imagePickerPaths, replacing any entry there;
 * returns null when the list isn't an ArrayList.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri

internal class TicketCommentDialogFragmentSetPickedImage(private val fragment: TicketCommentDialogFragment) : (Int, Uri) -> Unit? {
    override fun invoke(i: Int, path: Uri): Unit? {
        if (fragment.imagePickerPaths.size > i) {
            (fragment.imagePickerPaths as? ArrayList<Uri>)?.removeAt(i)
        }
        return (fragment.imagePickerPaths as? ArrayList<Uri>)?.add(i, path)
    }
}
