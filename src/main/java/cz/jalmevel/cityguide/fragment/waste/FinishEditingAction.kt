/*
 * Closes editing on the shared selection, then hides the keyboard and redraws the fragment, in
 * that order.
 */
package cz.jalmevel.cityguide.fragment.waste

import cz.jalmevel.cityguide.utils.WasteSelection

internal class FinishEditingAction(
    private val state: WasteSelection,
    private val fragment: WasteSelectionFragment,
) : () -> Unit {

    override fun invoke() {
        state.finishEditing()
        fragment.hideKeyboard()
        fragment.render()
    }
}
