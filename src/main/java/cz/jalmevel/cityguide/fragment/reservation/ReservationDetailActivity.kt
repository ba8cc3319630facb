/*
 * Hosts ReservationBookingDetailFragment full-screen for the reservation id passed in the intent,
 * and closes at once when that id is missing or blank. The organization id extra is passed through
 * to the fragment.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Stand-alone screen with the detail of one reservation (opened e.g. by an organization admin from the list of
 * the organization's reservations): hosts [ReservationBookingDetailFragment]
 */
class ReservationDetailActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_IS_ADMIN_DETAIL = "EXTRA_IS_ADMIN_DETAIL"
        const val EXTRA_RESERVATION_ID = "EXTRA_RESERVATION_ID"
        const val EXTRA_ORGANIZATION_ID = "EXTRA_ORGANIZATION_ID"
        const val EXTRA_RESERVATION_VENUE_ID = "EXTRA_RESERVATION_VENUE_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val reservationId = intent.getStringExtra(EXTRA_RESERVATION_ID)
        if (reservationId.isNullOrBlank()) {
            finish()
            return
        }

        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(
                    android.R.id.content,
                    ReservationBookingDetailFragment.newInstance(
                        reservationId,
                        intent.getStringExtra(EXTRA_ORGANIZATION_ID)
                    )
                )
                .commit()
        }
    }
}
