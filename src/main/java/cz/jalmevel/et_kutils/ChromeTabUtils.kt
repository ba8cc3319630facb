package cz.jalmevel.et_kutils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.fragment.app.FragmentActivity

/**
 * Utility for start external chrome tab
 *
 */
object ChromeTabUtils {

    /**
     * Assigned only by the connection callback. It stays null until the service connects.
     */
    var mCustomTabsClient: CustomTabsClient? = null

    /**
     * Create connection to chrome tab and start preparation
     * @param activity use to bind service to
     */
    fun prepare(activity: FragmentActivity) {
        // Binding completes asynchronously, so the client may still be null here, and then warmup
        // is skipped.
        val prefetch =
            CustomTabsClient.bindCustomTabsService(activity, "com.android.chrome", connection)
        if (prefetch) {
            mCustomTabsClient?.warmup(0)

        }
    }


    /**
     * Launching with default theme
     * @param url of website which you want open
     * @param toolbarColor for toolbar
     * @param context for starting it
     * @param builderInterceptor you can use it to change behaviour of builder
     */
    fun launch(url : String, toolbarColor : Int,context: Context = getAppContext(),builderInterceptor : ((CustomTabsIntent.Builder) -> CustomTabsIntent.Builder)? = null){
        val finalUrl = if (!url.startsWith("http")) {
            "http://$url"
        }else url
        var builder : CustomTabsIntent.Builder = CustomTabsIntent.Builder()
            .setToolbarColor(toolbarColor)
            .setStartAnimations(
                context, R.anim.slide_in_right,
                R.anim.slide_out_left
            )
            .setExitAnimations(
                context, R.anim.slide_in_left,
                R.anim.slide_out_right
            )
        // The builder the interceptor returns replaces the default one.
        builder = builderInterceptor?.invoke(builder) ?: builder

        val customTabsIntent: CustomTabsIntent = builder.build()
      // Needed because the default context is the application context, not an activity.
      customTabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        customTabsIntent.launchUrl(
            context,
            Uri.parse(finalUrl)
        )
    }


    var connection: CustomTabsServiceConnection = object : CustomTabsServiceConnection() {
        // Called when the service is connected
        override fun onCustomTabsServiceConnected(
            name: ComponentName,
            client: CustomTabsClient
        ) {
            mCustomTabsClient = client
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // Not needed now
        }
    }
}
