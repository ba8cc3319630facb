/*
 * Timber tree that sends logs to Crashlytics. ERROR entries are recorded as exceptions, with the
 * message wrapped in an Exception when no throwable is given. Every other priority becomes a
 * custom log line attached to crash reports.
 */
package cz.jalmevel.cityguide.utils

import android.util.Log
import cz.jalmevel.cityguide.firebaseCrashlytics
import timber.log.Timber

class ReleaseTree : Timber.Tree() {
   override fun log(
      priority: Int,
      tag: String?,
      message: String,
      throwable: Throwable?
   ) {
      if (priority == Log.ERROR) {
         if (throwable != null) {
            firebaseCrashlytics.recordException(throwable)
         } else {
            firebaseCrashlytics.recordException(Exception(message))
         }
      } else {
         val priorityAbbr = when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> null
         }
         // Lines look like "I/Tag: message"; without a tag, or for an unknown priority, only the
         // message is logged.
         if (priorityAbbr != null && tag != null) {
            firebaseCrashlytics.log("$priorityAbbr/$tag: $message")
         } else {
            firebaseCrashlytics.log(message)
         }
      }
   }
}
