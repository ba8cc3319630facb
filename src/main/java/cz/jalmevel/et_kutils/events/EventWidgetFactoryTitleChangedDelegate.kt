/*
 * Copies edited text into the event's title, ignoring the valid flag, then runs the optional
 * checkSendEnabled callback.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EventWidgetFactoryTitleChangedDelegate(private val event: Event, private val checkSendEnabled: (() -> Unit)?) : IEditTextDelegate {

    override fun afterTextChanged(title: String, valid: Boolean) {
        event.title = title
        checkSendEnabled?.invoke()
    }
}
