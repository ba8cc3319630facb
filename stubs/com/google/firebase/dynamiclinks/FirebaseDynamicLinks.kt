// Stand-in for com.google.firebase:firebase-dynamic-links' FirebaseDynamicLinks (Firebase is not served here): reads the deep link out of an
// opened dynamic link and builds long links locally (no link service here).
package com.google.firebase.dynamiclinks

import android.content.Intent
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseDynamicLinks private constructor() {

    /** The deep link of the intent: the `link` parameter of a dynamic link, or the opened link itself; null when the intent has no link. */
    fun getDynamicLink(intent: Intent): Task<PendingDynamicLinkData?> {
        val data = intent.data ?: return Tasks.forResult(null)
        // A short link is not resolved here and comes back as itself; Firebase resolves it through
        // its link service.
        val deepLink = data.getQueryParameter("link")?.let { Uri.parse(it) } ?: data
        return Tasks.forResult(PendingDynamicLinkData(deepLink))
    }

    fun createDynamicLink(): DynamicLink.Builder = DynamicLink.Builder()

    companion object {
        private val sharedInstance by lazy { FirebaseDynamicLinks() }

        @JvmStatic
        fun getInstance(): FirebaseDynamicLinks = sharedInstance
    }
}
