package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

/**
 * Opens a clicked link (phone number, e-mail or web page in Chrome Tabs); the click is always reported as handled
 */
internal class MpItemDetailFragmentOpenLink(
    private val tab: TextWidgetWithChromeTab
) : (String, Int) -> Boolean {

    override fun invoke(url: String, urlIdx: Int): Boolean {

        fun showFailedToast() {
            appContext.toast(
                appContext.getString(R.string.failed_to_open_target)
            )
            return
        }

        // Any exception not handled inside a branch ends in the generic failure toast.
        kotlin.runCatching {
            when {
                // in case of a phone number
                url.startsWith("tel:") -> kotlin.runCatching {
                    // Drops the 4-character "tel:" prefix.
                    val phoneNumber = url.substring(4)
                    val intent = IntentUtils.callPhoneNumber(phoneNumber)
                    IntentUtils.startSafe(appContext, intent)
                }.onFailure {
                    appContext.toast(
                        appContext.getString(R.string.invalid_number)
                    )
                }
                // in case of an email
                url.startsWith("mailto:") -> {
                    try {
                        // Drops the 7-character "mailto:" prefix.
                        val email = url.substring(7)
                        val intent = IntentUtils.sendEmail(email)
                        IntentUtils.startSafe(appContext, intent)
                    } catch (ex: Exception) {
                        // failure is ignored
                    }
                }
                url.startsWith("/") -> {
                    // if starts with route, put absolute base in front
                    val absoluteUrl = RC.defaultAbsoluteBaseUrl + url
                    ChromeTabUtils.launch(absoluteUrl, tab.toolbarColor)
                }
                else -> ChromeTabUtils.launch(url, tab.toolbarColor)
            }
        }.onFailure {
            showFailedToast()
        }
        return true
    }

}
