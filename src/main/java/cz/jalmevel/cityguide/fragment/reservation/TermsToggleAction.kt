/*
 * Flips the terms checkbox widget and copies its new state into the fragment's termsAccepted. It
 * then clears the terms error, recomputes the confirm button state and asks the adapter to redraw
 * the widget.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.widget.ReservationSummaryTermsWidget

private class TermsToggleAction(
    private val widget: ReservationSummaryTermsWidget,
    private val fragment: ReservationSummaryFragment
) : () -> Unit {
    override fun invoke() {
        widget.checked = !widget.checked
        fragment.termsAccepted = widget.checked
        fragment.showTermsError = false
        fragment.updateConfirmButtonState()
        fragment.w.adapter?.updateWidget(widget)
    }
}
