package cz.jalmevel.et_kutils.defects

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class DefectWidgetFactoryGetDefectDescriptionWidgetClosure1x1 internal constructor(
    private val defect: Defect,
    private val checkSendEnabled: (() -> Unit)?
) : IEditTextDelegate {
    override fun afterTextChanged(text: String, valid: Boolean) {
        defect.desc = text
        checkSendEnabled?.invoke()
    }
}
