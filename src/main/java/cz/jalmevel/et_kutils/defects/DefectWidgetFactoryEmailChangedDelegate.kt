/*
 * Stores each new email text on the shared defect, even when the valid flag is false, then runs
 * the optional callback when present.
 */
package cz.jalmevel.et_kutils.defects

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class DefectWidgetFactoryEmailChangedDelegate internal constructor(
    private val defect: Defect,
    private val checkSendEnabled: (() -> Unit)?
) : IEditTextDelegate {
    override fun afterTextChanged(textNew: String, valid: Boolean) {
        defect.email = textNew
        checkSendEnabled?.invoke()
    }
}
