/*
 * Puts a chosen image URI at a picker position, replacing any path already stored there.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri

internal class EditorItemFragmentPutChosenImage(private val fragment: EditorItemFragment) : Function2<Int, Uri, Unit?> by({ pos, path ->
    if (fragment.imagePickerPaths.size > pos) fragment.imagePickerPaths?.removeAt(pos)
    fragment.imagePickerPaths?.add(pos, path)
})
