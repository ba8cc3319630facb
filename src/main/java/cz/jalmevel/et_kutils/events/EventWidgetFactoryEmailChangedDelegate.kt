/*
 * Copies edited text into the event's email, ignoring the valid flag, then runs the optional
 * checkSendEnabled callback.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EventWidgetFactoryEmailChangedDelegate(private val event: Event, private val checkSendEnabled: (() -> Unit)?) : IEditTextDelegate {

    override fun afterTextChanged(textNew: String, valid: Boolean) {
        event.email = textNew
        checkSendEnabled?.invoke()
    }
}
