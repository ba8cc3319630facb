/*
 * Copies each edited text into the event's url, ignoring the valid flag.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EventWidgetFactoryUrlChangedDelegate(private val event: Event) : IEditTextDelegate {

    override fun afterTextChanged(url: String, valid: Boolean) {
        event.url = url
    }
}
