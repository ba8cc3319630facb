/*
 * Opens an Instagram profile. The app path is an http address with "_u/", and handleIntent
 * restricts it to the Instagram package. Without that package, the plain profile address is opened
 * instead.
 */
package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity

class InstagramProfileLink(var profileId: String) : LinkBase
{
    companion object
    {
        val appPath ="http://instagram.com/_u/%s"
        val webPath ="https://instagram.com/%s"
        val packageName = "com.instagram.android"
        val Factory by lazy { InstagramProfileParser() }
    }
    override fun openOn(activity: Activity)
    {
        handleIntent(activity, packageName, String.format(appPath, profileId), String.format(webPath, profileId))
    }
}
