/*
 * Callback that takes a ControlFull and passes it unchanged to the fragment's handleSort method.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ControlFull

internal class ListFragmentFinalHandleSort(private val listFragment: ListFragmentFinal) : (ControlFull) -> Unit {
    override fun invoke(control: ControlFull) {
        listFragment.handleSort(control)
    }
}
