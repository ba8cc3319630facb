/*
 * Opens a YouTube channel by its id. The app and web paths are the same address, so the only
 * difference is that the first attempt is restricted to the YouTube package.
 */
package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity

class YoutubeChannelLink(var channelId: String) : LinkBase
{
    companion object
    {
        val appPath ="https://www.youtube.com/channel/%s"
        val webPath ="https://www.youtube.com/channel/%s"
        val packageName = "com.google.android.youtube"
        val Factory by lazy { YoutubeChannelParser() }
    }
    override fun openOn(activity: Activity)
    {
        handleIntent(activity, packageName, String.format(appPath, channelId), String.format(webPath, channelId))
    }
}
