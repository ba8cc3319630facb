/*
 * Records the picked image path and thumbnail path on the shared defect, passing nulls through
 * unchanged, then runs the optional callback when one exists.
 */
package cz.jalmevel.et_kutils.defects

import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate

class DefectWidgetFactoryPhotoChangedDelegate internal constructor(
    private val defect: Defect,
    private val checkSendEnabled: (() -> Unit)?
) : IImagePickerDelegate {
    override fun photoChanged(path: String?, thumbnailPath: String?) {
        defect.imagePath = path
        defect.thumbnailPath = thumbnailPath
        checkSendEnabled?.invoke()
    }
}
