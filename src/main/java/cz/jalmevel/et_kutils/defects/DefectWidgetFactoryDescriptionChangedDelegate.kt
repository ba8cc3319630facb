/*
 * Copies each edited description into the shared defect, whatever the validity flag says, then
 * runs the optional callback if one was given.
 */
package cz.jalmevel.et_kutils.defects

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class DefectWidgetFactoryDescriptionChangedDelegate internal constructor(
    private val defect: Defect,
    private val checkSendEnabled: (() -> Unit)?
) : IEditTextDelegate {
    override fun afterTextChanged(text: String, valid: Boolean) {
        defect.desc = text
        checkSendEnabled?.invoke()
    }
}
