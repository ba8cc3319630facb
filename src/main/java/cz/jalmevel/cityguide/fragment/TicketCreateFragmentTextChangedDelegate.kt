/*
 * Passes each new text to the given setter and stores it under key in the fragment's
 * savedInstanceState when that bundle exists. It then refreshes the send button and ignores the
 * valid flag.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

class TicketCreateFragmentTextChangedDelegate internal constructor(private val textChanged: (String) -> Unit, private val fragment: TicketCreateFragment, private val key: String) : IEditTextDelegate {
    override fun afterTextChanged(title: String, valid: Boolean) {
        textChanged.invoke(title)
        fragment.savedInstanceState?.putString(key, title)
        fragment.updateSendButton()
    }

}
