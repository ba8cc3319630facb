package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EditorItemFragmentGetBankCodeWidgetClosure1x1 internal constructor() : IEditTextDelegate {
    override fun afterTextChanged(text: String, valid: Boolean) {
    }
}
