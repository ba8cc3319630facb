/*
 * Context extensions that open this app's notification settings, plus receiver-independent
 * wrappers that forward to IntentUtils.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.Fragment

fun Context.openAppNotificationSystemSettings() {
    val intent = Intent()
    // From Android O the documented package extra is used. Older settings screens read the
    // "app_package" and "app_uid" extras instead. Neither path catches a missing settings
    // activity.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    } else {
        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
        intent.putExtra("app_package", packageName)
        intent.putExtra("app_uid", applicationInfo?.uid)
    }
    startActivity(intent)
}

public inline fun Any.startSafe(fragment: Fragment, intent: Intent?) {
    // A detached fragment has a null context, which turns the call into a no-op.
    fragment.context?.let { IntentUtils.startSafe(it, intent) }
}

public inline fun Any.startSafe(context: Context, intent: Intent?)
        = IntentUtils.startSafe(context, intent)

public inline fun Any.navigateFromHeretoB(context: Context,
                                      dstLatitude: Double,
                                      dstLongitude: Double,
                                      dstDescription: String)
        = IntentUtils.navigateFromHeretoB(context, dstLatitude, dstLongitude, dstDescription)
