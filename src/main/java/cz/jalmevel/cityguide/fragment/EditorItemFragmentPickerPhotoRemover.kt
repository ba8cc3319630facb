/*
 * Handles a picker widget's photo-change callback. A widget without a URL drops its entry from the
 * newly picked paths, a widget with a URL records that URL as removed, and the fragment then
 * redraws.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri

import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2

class EditorItemFragmentPickerPhotoRemover internal constructor(private val widget: ImagePickWidget2, private val fragment: EditorItemFragment, private val index: Int) : IImagePicker2Delegate {

    override fun photoChanged(path: Uri?, thumbnailPath: String?) {
        // For example, index 5 with 4 item photos and 1 removed URL removes imagePickerPaths[2].
        if (widget.imageUrl == null) {
            // Widget index shifted to a position among the newly picked images
            fragment.imagePickerPaths.removeAt(index - (fragment.item?.photos?.size ?: 0) + fragment.removedImageUrls.size)
        } else {
            fragment.removedImageUrls.add(widget.imageUrl!!)
        }


        fragment.showData()
    }
}
