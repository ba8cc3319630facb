package cz.jalmevel.et_kutils.deeplinks

import android.app.Activity

/** A link to a profile or page that opens in its app, or in the browser without it. */
interface LinkBase
{
    // The Activity is the context the link is opened from.
    fun openOn(activity: Activity)
}
