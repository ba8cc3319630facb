/*
 * Keeps developer switches as booleans in the private DEV_SETTINGS preferences file and reports
 * whether the app is a debug build. Each flag is stored under one of the key constants and reads
 * as false when unset. The debug check reads BuildConfig.DEBUG by reflection on every call, and
 * getBooleanReturnTrueIfDebug and isDevOrDebug combine the stored flags with that result.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.SharedPreferences
import java.lang.reflect.Field

class DevPrefs {
    companion object {

        const val DEV_MODE = "DEV_MODE"
        const val CHUCKER = "CHUCKER"
        const val FLIPPER = "FLIPPER"
        const val LEAK_CANARY = "LEAK_CANARY"

        /**
         * lazy delays reading appContext until the first preference access, then reuses the same
         * instance.
         */
        val prefs by lazy {
            appContext.getSharedPreferences("DEV_SETTINGS", Context.MODE_PRIVATE)
        }

        fun getBoolean(const : String): Boolean {
            return prefs.getBoolean(const, false)
        }

        /**
         * In a debug build this returns true whatever is stored under the key.
         */
        fun getBooleanReturnTrueIfDebug(const : String): Boolean {
            return if(getDebugMode()) { true } else { prefs.getBoolean(const, false) }
        }

        fun setBoolean(const : String, value : Boolean) {
            prefs.edit().putBoolean(const, value).apply()
        }

        /**
         * Removes .debug and .test_user wherever they occur in the package name, so com.app.debug
         * looks up com.app.BuildConfig. getField needs a public field and get(null) a static one;
         * a missing class, missing field or denied access prints the stack trace and returns null.
         */
        private fun getBuildConfigValue(context: Context, fieldName: String): Any? {
            try {
                context.packageCodePath
                val packageName = context.packageName
                // BuildConfig lives in the base package, without the build-variant suffix
                val clazz = Class.forName("${packageName.replace(".debug", "").replace(".test_user", "")}.BuildConfig")
                val field: Field = clazz.getField(fieldName)
                return field.get(null)
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
            return null
        }

        fun getDevMode() : Boolean {
            return prefs.getBoolean(DEV_MODE, false)
        }

        fun setDevMode(value : Boolean) {
            prefs.edit().putBoolean(DEV_MODE, value).apply()
        }

        fun getDebugMode(): Boolean {
            // A null or non-Boolean result falls back to false, so a failed lookup reads as a
            // non-debug build.
            return getBuildConfigValue(appContext, "DEBUG") as? Boolean ?: false
        }

        fun isDevOrDebug(): Boolean {
            return getDebugMode() || getDevMode()
        }

    }
}
