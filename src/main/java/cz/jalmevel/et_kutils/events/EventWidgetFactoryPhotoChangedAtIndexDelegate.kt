/*
 * Updates the image and the thumbnail at one fixed index, each list on its own: a null path
 * removes that entry, and a non-null path replaces it through set. The optional onPhotoChanged
 * callback runs afterwards.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate

class EventWidgetFactoryPhotoChangedAtIndexDelegate(private val onPhotoChanged: (() -> Unit)?, private val event: Event, private val index: Int) : IImagePickerDelegate {
    override fun photoChanged(path: String?, thumbnailPath: String?) {
        if (path == null || event.imagePaths?.set(index, path) == null) {
            event.imagePaths.removeAt(index)
        }
        if (thumbnailPath == null || event.thumbnailPaths?.set(index, thumbnailPath) == null) {
            event.thumbnailPaths.removeAt(index)
        }
        onPhotoChanged?.invoke()
    }
}
