package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.getAppContext

/**
 * Returns the error text for an invalid phone, or null when valid.
 */
internal object TicketCreateFragmentPhoneValidator : (String) -> String? {
    override fun invoke(phone: String): String? {
        // phone is not required but must be validated, if filled in
        return if (phone.isNotBlank() && !ValidatorUtil.isPhoneValid(phone)) {
            getAppContext().getString(R.string.invalid_number_kutils)
        } else null
    }
}
