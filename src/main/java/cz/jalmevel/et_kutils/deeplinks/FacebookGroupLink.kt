package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity

class FacebookGroupLink(var groupId: String) : LinkBase
{
    companion object
    {
        val appPath ="fb://group/%s"
        val webPath ="https://www.facebook.com/%s"
        val packageName = "com.facebook.katana"
        val Factory by lazy { FacebookGroupParser() }
    }
    override fun openOn(activity: Activity)
    {
        // Both addresses put groupId into %s; the web one is used when the app is missing.
        handleIntent(activity, packageName, String.format(appPath, groupId), String.format(webPath, groupId))
    }
}
