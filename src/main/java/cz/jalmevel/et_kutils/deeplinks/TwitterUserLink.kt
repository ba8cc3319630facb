/*
 * Opens a Twitter user. The id goes into the screen_name query of the twitter scheme for the app,
 * and into the path of the web fallback.
 */
package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity

class TwitterUserLink(var userId: String) : LinkBase
{
    companion object
    {
        val appPath ="twitter://user?screen_name=%s"
        val webPath ="https://twitter.com/%s"
        val packageName = "com.twitter.android"
        val Factory by lazy { TwitterUserParser() }
    }
    override fun openOn(activity: Activity)
    {
        handleIntent(activity, packageName, String.format(appPath, userId), String.format(webPath, userId))
    }
}
