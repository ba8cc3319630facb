/*
 * Validates an email field: empty input or text accepted by ValidatorUtil returns null, meaning no
 * error, and anything else returns the localized invalid-email message.
 */
package cz.jalmevel.et_kutils.events

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.getAppContext

object EventWidgetFactoryEmailValidator : (String) -> String? {

    override fun invoke(email: String): String? {
        val emailValid = email.isEmpty() || ValidatorUtil.isEmailValid(email)
        return if (emailValid) null else getAppContext().getString(R.string.invalid_email_kutils)
    }
}
