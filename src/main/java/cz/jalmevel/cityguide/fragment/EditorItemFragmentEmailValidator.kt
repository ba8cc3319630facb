/*
 * Validates email input: blank text passes with null, and a non-blank invalid address returns the
 * localized error message.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext

internal object EditorItemFragmentEmailValidator : Function1<String, String?> by({ email ->
    if (email.isNotBlank() && !ValidatorUtil.isEmailValid(email)) appContext.getString(R.string.invalid_email_kutils) else null
})
