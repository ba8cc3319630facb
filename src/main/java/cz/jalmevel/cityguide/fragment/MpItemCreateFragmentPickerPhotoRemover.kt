/*
 * When a picker widget's photo changes, a widget without an image URL drops its local path from
 * imagePickerPaths, with index offset by original and removed image counts; otherwise its URL is
 * recorded as removed. The fragment then redraws.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2

class MpItemCreateFragmentPickerPhotoRemover(
    private val widget: ImagePickWidget2,
    private val fragment: MpItemCreateFragment,
    private val index: Int
) : IImagePicker2Delegate {
    override fun photoChanged(path: Uri?, thumbnailPath: String?) {
        if (widget.imageUrl == null) {
            fragment.imagePickerPaths.removeAt(index - (fragment.originalImages?.size ?: 0) + fragment.removedImageUrls.size)
        } else {
            fragment.removedImageUrls.add(widget.imageUrl!!)
        }
        fragment.showData()
    }

}
