/*
 * Copies each edited text into the event's placeNote, ignoring the valid flag.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class EventWidgetFactoryPlaceNoteChangedDelegate(private val event: Event) : IEditTextDelegate {

    override fun afterTextChanged(text: String, valid: Boolean) {
        event.placeNote = text
    }
}
