// Stand-in for com.google.firebase:firebase-analytics (Firebase is not served here): logs the events to the Android log and keeps a per-install instance id.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import java.util.UUID

class FirebaseAnalytics private constructor(private val context: Context) {

    /** The app instance id, made once per install and kept in the app's preferences. */
    val firebaseInstanceId: String
        get() {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            return prefs.getString(KEY_INSTANCE_ID, null) ?: UUID.randomUUID().toString().replace("-", "").also {
                prefs.edit().putString(KEY_INSTANCE_ID, it).apply()
            }
        }

    /**
     * Names go unchecked here; the library drops events whose names exceed 40 characters or use
     * invalid characters.
     */
    fun logEvent(name: String, params: Bundle?) {
        val text = params?.keySet()?.joinToString(", ") { "$it=${params.get(it)}" }.orEmpty()
        Log.i(TAG, "event $name {$text}")
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"
        private const val PREFS = "firebase_analytics_standin"
        private const val KEY_INSTANCE_ID = "instance_id"

        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) {
                instance ?: FirebaseAnalytics(context.applicationContext ?: context).also { instance = it }
            }
    }
}
