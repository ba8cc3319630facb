/*
 * Returns the invalid-phone message only for non-blank text that fails phone validation. Blank
 * input always passes here, even when a phone is required, and Booking.isAllSetAndValid handles
 * that case instead.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext

internal object BookingFragmentPhoneValidator : (String) -> String? {

    override fun invoke(phone: String): String? {
        val valid = (!RC.reservation.phoneRequired && phone.isBlank()) || phone.isBlank() || ValidatorUtil.isPhoneValid(phone)
        return if (!valid) {
            appContext.getString(R.string.invalid_phone_number)
        } else null
    }
}
