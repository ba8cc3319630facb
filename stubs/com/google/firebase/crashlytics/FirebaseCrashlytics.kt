// Stand-in for com.google.firebase:firebase-crashlytics (Firebase is not served here): keeps the log lines and reports recorded exceptions to the Android log.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private val logLines = ArrayList<String>()

    fun log(message: String) {
        synchronized(logLines) {
            logLines.add(message)
            // This stub keeps the last 64 lines; Crashlytics caps its log at 64 KB.
            if (logLines.size > MAX_LINES) logLines.removeAt(0)
        }
        Log.i(TAG, message)
    }

    fun recordException(throwable: Throwable) {
        val lines = synchronized(logLines) { logLines.joinToString("\n") }
        Log.e(TAG, "Non-fatal exception recorded" + if (lines.isEmpty()) "" else ", log:\n$lines", throwable)
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private const val MAX_LINES = 64
        private val sharedInstance by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = sharedInstance
    }
}
