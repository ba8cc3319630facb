/*
 * When invoked, opens the stored web address with ChromeTabUtils.launch, passing the color the app
 * theme gives for its primaryEtColor attribute.
 */
package cz.jalmevel.cityguide.widget

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

internal class MpBusinessCardWidgetOpenWeb(private val web: String) : () -> Unit {

    override fun invoke() {
        ChromeTabUtils.launch(web, appContext.getThemeColor(R.attr.primaryEtColor))
    }
}
