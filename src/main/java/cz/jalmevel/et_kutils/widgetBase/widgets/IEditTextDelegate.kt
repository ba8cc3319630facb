package cz.jalmevel.et_kutils.widgetBase.widgets

/**
 * Called with the field's current text and a flag for whether it is valid.
 */
interface IEditTextDelegate {
    fun afterTextChanged(text: String, valid: Boolean)
}
