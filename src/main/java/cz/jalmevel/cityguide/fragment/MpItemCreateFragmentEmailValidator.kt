/*
 * Returns an error message for a non-blank string that fails the ValidatorUtil email check, and
 * null for blank or valid input.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext

internal object MpItemCreateFragmentEmailValidator : (String) -> String? {
    override fun invoke(email: String): String? {
        if (email.isNotBlank() && ValidatorUtil.isEmailValid(email).not()) {
            return appContext.getString(R.string.invalid_email_kutils)
        }
        return null
    }
}
