/*
 * Validates phone input: blank text passes with null, and a non-blank invalid number returns the
 * localized error message.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext

internal object EditorItemFragmentPhoneValidator : Function1<String, String?> by({ phone ->
    if (phone.isNotBlank() && !ValidatorUtil.isPhoneValid(phone)) appContext.getString(R.string.invalid_number_kutils) else null
})
