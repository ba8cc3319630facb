/*
 * Shows a hold countdown on the time slots screen and refreshes it once a second by reposting
 * itself on the text view. Once expiresAtMillis passes, it hides the countdown view and passes
 * null to the fragment's top padding update.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.widget.TextView

private class TimeSlotsHoldCountdownRunnable(
    private val expiresAtMillis: Long,
    private val timeTextView: TextView,
    private val fragment: ReservationTimeSlotsFragment,
    private val countdownView: android.view.View
) : Runnable {
    override fun run() {
        // Clamping at zero keeps the final tick from showing a negative value and makes sure the
        // else branch runs to end the loop.
        val remaining = (expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L)
        timeTextView.text = fragment.toCountdownText(remaining)
        if (remaining > 0L) {
            timeTextView.postDelayed(this, 1_000L)
        } else {
            countdownView.visibility = android.view.View.GONE
            fragment.updateRecyclerTopPadding(null)
        }
    }
}
