/*
 * Stores a single debug flag in a private SharedPreferences file named after the app package plus
 * PREFS_SUFFIX. This file is separate from DevPrefs' DEV_SETTINGS file, so DevPrefs.getDevMode
 * never sees a value set here.
 */
package cz.jalmevel.et_kutils

import android.content.Context

@Deprecated("Use DevPrefs.getDevMode() and DevPrefs.setDevMode() instead")
object DebugModeUtils {

    val PREFS_SUFFIX = ".DEBUG_MODE"
    val DEBUG_MODE = "debug_mode"

    fun setDebugMode(value: Boolean, context : Context = appContext) {
        context.getSharedPreferences(context.packageName + PREFS_SUFFIX, Context.MODE_PRIVATE)
            .edit().putBoolean(DEBUG_MODE, value).apply()
    }

    /**
     * Returns false until setDebugMode has written a value.
     */
    fun getDebugMode(context : Context = appContext) : Boolean {
        return context.getSharedPreferences(context.packageName + PREFS_SUFFIX, Context.MODE_PRIVATE)
            .getBoolean(DEBUG_MODE, false)
    }
}
