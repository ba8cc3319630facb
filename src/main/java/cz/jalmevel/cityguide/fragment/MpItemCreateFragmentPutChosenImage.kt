/*
 * Puts the chosen URI at index in the fragment's imagePickerPaths, replacing any entry already
 * there; index must not exceed the list size.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri

internal class MpItemCreateFragmentPutChosenImage(
    private val fragment: MpItemCreateFragment,
) : (Int, Uri) -> Unit {
    override fun invoke(index: Int, path: Uri) {
        fragment.imagePickerPaths.let {
            if (it.size > index) {
                it.removeAt(index)
            }
            if (it != null) {
                it.add(index, path)
            };
        }
    }
}
