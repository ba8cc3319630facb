package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ControlFull

internal class ListFragmentFinalHandleControlsClosure1x7(private val listFragment: ListFragmentFinal) : (ControlFull) -> Unit {
    override fun invoke(control: ControlFull) {
        listFragment.handleSort(control)
    }
}
