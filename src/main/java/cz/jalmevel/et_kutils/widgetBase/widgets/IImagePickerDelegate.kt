package cz.jalmevel.et_kutils.widgetBase.widgets

/**
 * Called when the photo changes, with its path and its thumbnail path, each possibly null.
 */
interface IImagePickerDelegate {
    fun photoChanged(path: String?, thumbnailPath: String?)
}
