/*
 * Returns the invalid-email message for non-blank text that fails email validation. It returns
 * null, meaning no error, for blank or valid input.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext

internal object BookingFragmentEmailValidator : (String) -> String? {

    override fun invoke(email: String): String? {
        if (email.isNotBlank() && !ValidatorUtil.isEmailValid(email))
            return appContext.getString(R.string.invalid_email)
        return null
    }
}
