/*
 * Replaces URLSpan's click with routing: an optional callback can consume the link, tel: and
 * mailto: links start intents, and everything else opens a Chrome tab using the toolbar colour.
 */
package cz.jalmevel.et_kutils

import android.text.style.URLSpan
import android.view.View

class SafeURLSpan(url: String, val toolbarColor: Int, val fnc: ((String, Int)->Boolean)? = null) : URLSpan(url) {

    override fun onClick(widget: View) {
        try {
            // The callback gets the url and colour; returning true stops default handling.
            if (fnc != null && fnc.invoke(url, toolbarColor)) return
            when {
                url.startsWith("tel:") -> try {
                    // The four-character "tel:" prefix is stripped, and a failure shows an
                    // invalid-number toast.
                    IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(url.substring(4)))
                } catch (e: Throwable) { appContext.toast(appContext.getString(R.string.invalid_number_kutils)) }
                url.startsWith("mailto:") -> try {
                    IntentUtils.startSafe(appContext, IntentUtils.sendEmail(url.substring("mailto:".length)))
                } catch (e: Exception) {}
                else -> ChromeTabUtils.launch(url, toolbarColor)
            }
        } catch (e: Throwable) {
            // Any other failure, including one in the callback, shows a generic toast.
            appContext.toast(appContext.getString(R.string.failed_to_open_target_kutils))
        }

    }

}
