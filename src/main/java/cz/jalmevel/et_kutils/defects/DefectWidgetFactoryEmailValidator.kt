/*
 * Checks an email for a form field: blank input and a valid address both return null, and anything
 * else returns the localized invalid-email message.
 */
package cz.jalmevel.et_kutils.defects

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext

internal object DefectWidgetFactoryEmailValidator : (String) -> String? {
    override fun invoke(email: String): String? {
        if (email.isBlank() || ValidatorUtil.isEmailValid(email))
            return null
        else
            return appContext.getString(R.string.invalid_email_kutils)
    }
}
