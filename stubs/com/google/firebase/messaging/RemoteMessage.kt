// Stand-in for com.google.firebase:firebase-messaging's RemoteMessage (Firebase is not served here): a push message read from the bundle it came in.
package com.google.firebase.messaging

import android.content.Intent
import android.os.Bundle

class RemoteMessage(private val bundle: Bundle) {

    /** The message's data payload: every key that is not one of FCM's own. */
    val data: Map<String, String> by lazy {
        bundle.keySet()
            .filter { key -> RESERVED_PREFIXES.none { key.startsWith(it) } && key !in RESERVED_KEYS }
            .mapNotNull { key -> bundle.get(key)?.let { key to it.toString() } }
            .toMap()
    }

    val notification: Notification? by lazy {
        if (bundle.keySet().any { it.startsWith(NOTIFICATION_PREFIX) }) Notification(bundle) else null
    }

    fun toIntent(): Intent = Intent().putExtras(bundle)

    class Notification internal constructor(bundle: Bundle) {
        val title: String? = bundle.getString(NOTIFICATION_PREFIX + "title")
        val body: String? = bundle.getString(NOTIFICATION_PREFIX + "body")
    }

    companion object {
        private const val NOTIFICATION_PREFIX = "gcm.notification."
        private val RESERVED_PREFIXES = listOf("google.", "gcm.", "gcm.n.")
        private val RESERVED_KEYS = setOf("from", "message_type", "collapse_key")
    }
}
