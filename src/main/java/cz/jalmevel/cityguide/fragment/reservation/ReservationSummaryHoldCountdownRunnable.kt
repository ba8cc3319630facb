/*
 * Shows a reservation hold countdown in a text view and refreshes it once a second until
 * expiresAtMillis passes. At that point it hides the countdown view and passes null to the summary
 * fragment's top padding update. Time left is clamped at zero, so the last text shown is the zero
 * countdown and never a negative value.
 */
package cz.jalmevel.cityguide.fragment.reservation

private class ReservationSummaryHoldCountdownRunnable(
    private val expiresAtMillis: Long,
    private val timeTextView: android.widget.TextView,
    private val fragment: ReservationSummaryFragment,
    private val countdownView: android.view.View
) : Runnable {
    override fun run() {
        val remaining = (expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L)
        timeTextView.text = with(fragment) { remaining.toCountdownText() }
        if (remaining > 0L) {
            timeTextView.postDelayed(this, 1_000L)
        } else {
            countdownView.visibility = android.view.View.GONE
            fragment.updateRecyclerTopPadding(null)
        }
    }
}
