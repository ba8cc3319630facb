/*
 * Callback that takes a ControlFull and passes it unchanged to the fragment's prepareUpdate
 * method.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ControlFull

internal class ListFragmentFinalHandleUpdate(private val listFragment: ListFragmentFinal) : (ControlFull) -> Unit {
    override fun invoke(control: ControlFull) {
        listFragment.prepareUpdate(control)
    }
}
