/*
 * When invoked, starts the activity that IntentUtils.callPhoneNumber builds for the stored phone
 * number.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext

internal class MpBusinessCardWidgetCallPhone(private val phone: String) : () -> Unit{
    override fun invoke() {
        appContext.startActivity(IntentUtils.callPhoneNumber(phone))
    }
}
