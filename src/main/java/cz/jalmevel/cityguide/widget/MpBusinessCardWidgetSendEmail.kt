/*
 * When invoked, starts the activity that IntentUtils.sendEmail builds for the stored email
 * address.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext

internal class MpBusinessCardWidgetSendEmail(private val email: String) : () -> Unit{
    override fun invoke() {
        appContext.startActivity(IntentUtils.sendEmail(email))
    }
}
