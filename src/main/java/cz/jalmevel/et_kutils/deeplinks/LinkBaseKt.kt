@file:JvmName("LinkBaseKt")

package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity
import android.content.Intent
import android.net.Uri

// Opens the link in the given app when it is installed, otherwise falls back to the web address
fun LinkBase.handleIntent(activity: Activity, packageName: String, appPath: String, webPath: String)
{
    try
    {
        // Throws when the package is not installed, which skips straight to the web fallback.
        activity.packageManager.getPackageInfo(packageName, 0)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(appPath)
        intent.setPackage(packageName)
        activity.startActivity(intent)
    }
    catch (e: Exception)
    {
        e.printStackTrace()
        try
        {
            // This intent names no package, so any app that handles the address may open it. A
            // failure here is only logged.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webPath)))
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }
}
