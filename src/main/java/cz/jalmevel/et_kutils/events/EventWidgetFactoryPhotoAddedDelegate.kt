/*
 * Appends a picked image path and thumbnail path to the event's lists, each only when non-null and
 * only if that list exists, then runs the optional onPhotoChanged callback.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate

class EventWidgetFactoryPhotoAddedDelegate(private val onPhotoChanged: (() -> Unit)?, private val event: Event) : IImagePickerDelegate {

    override fun photoChanged(path: String?, thumbnailPath: String?) {
        if (path != null) {
            event.imagePaths?.add(path)
        }
        if (thumbnailPath != null) {
            event.thumbnailPaths?.add(thumbnailPath)
        }
        onPhotoChanged?.invoke()
    }
}
