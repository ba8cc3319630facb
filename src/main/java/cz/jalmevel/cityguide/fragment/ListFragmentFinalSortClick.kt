/*
 * Click callback bound to one ControlFull; when invoked, it shows the sort dialog with that
 * control's options.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ControlFull

internal class ListFragmentFinalSortClick(private val listFragment: ListFragmentFinal, private val control: ControlFull) : () -> Unit {
    override fun invoke() {
        listFragment.showSortDialog(control.options)
    }
}
