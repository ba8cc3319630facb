/*
 * Builds a Booking prefilled from the CityguidePrefs user info, with an empty string standing in
 * for any missing email, name part or phone.
 */
package cz.jalmevel.cityguide.viewModel

import cz.jalmevel.cityguide.fragment.Booking
import cz.jalmevel.cityguide.utils.CityguidePrefs

internal object CityguideViewModelBookingInit : () -> Booking {
    override fun invoke(): Booking {
        val email = CityguidePrefs.userInfo?.email ?: ""
        // Empty unless both name parts are non-blank, so a lone first name or surname gets no
        // stray space.
        val stringOrSpace = if (CityguidePrefs.userInfo?.firstname.isNullOrBlank() || CityguidePrefs.userInfo?.surname.isNullOrBlank()) "" else " "
        // The separator is appended twice between first name and surname
        val personName = (CityguidePrefs.userInfo?.firstname ?: "") + stringOrSpace + stringOrSpace + (CityguidePrefs.userInfo?.surname ?: "")
        return Booking(personName, email, CityguidePrefs.userInfo?.phone ?: "")
    }
}
