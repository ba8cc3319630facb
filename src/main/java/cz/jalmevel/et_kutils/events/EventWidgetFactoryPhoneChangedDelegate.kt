/*
 * Copies each edited text into the event's phone, ignoring the valid flag, and triggers no further
 * callback.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EventWidgetFactoryPhoneChangedDelegate(private val event: Event) : IEditTextDelegate {

    override fun afterTextChanged(textNew: String, valid: Boolean) {
        event.phone = textNew
    }
}
