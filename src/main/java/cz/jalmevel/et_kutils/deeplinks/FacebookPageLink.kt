/*
 * Opens a Facebook page by its id through handleIntent. The web address places the id directly
 * after facebook.com, the same as FacebookGroupLink.
 */
package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity

class FacebookPageLink(var pageId: String) : LinkBase
{
    companion object
    {
        val appPath ="fb://page/%s"
        val webPath ="https://www.facebook.com/%s"
        val packageName = "com.facebook.katana"
        val Factory by lazy { FacebookPageParser() }
    }
    override fun openOn(activity: Activity)
    {
        handleIntent(activity, packageName, String.format(appPath, pageId), String.format(webPath, pageId))
    }
}
