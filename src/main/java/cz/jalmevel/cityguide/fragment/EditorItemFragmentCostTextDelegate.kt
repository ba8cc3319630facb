/*
 * Supplies an edit-text delegate whose change callback ignores text and validity.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EditorItemFragmentCostTextDelegate internal constructor() : IEditTextDelegate {
    override fun afterTextChanged(text: String, valid: Boolean) {
    }
}
