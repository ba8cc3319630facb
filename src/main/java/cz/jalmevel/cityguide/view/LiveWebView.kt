package cz.jalmevel.cityguide.view

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView for the in-app web flows (registrations, card pickers). It is built with a context
 * of its own configuration, which keeps the WebView working on the Android 5 releases that crash
 * when it is inflated with an AppCompat context.
 */
class LiveWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : WebView(fixedContext(context), attrs, defStyleAttr) {

    companion object {
        /**
         * The view is built on a new context from a copy of the current configuration, so its
         * context is not the one passed in.
         */
        private fun fixedContext(context: Context): Context =
            context.createConfigurationContext(Configuration(context.resources.configuration))
    }
}
