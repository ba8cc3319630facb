/*
 * Reads the app's version name and code from the package manager and pulls a database version
 * number out of an update URL. Both version getters share one lookup that turns a missing package
 * into null, so callers get null or 0 instead of an exception.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build

import cz.jalmevel.et_kutils.appContext

import java.util.regex.Matcher
import java.util.regex.Pattern

class Platform {
    companion object {
        fun getAppVersionName(
            context: Context = appContext,
            packageName: String = appContext.getPackageName()
        ): String? {
            return getPackageInfo(context, packageName)?.versionName
        }

        fun getAppVersionCode(
            context: Context = appContext,
            packageName: String = appContext.getPackageName()
        ): Long {
            val packageInfo = getPackageInfo(context, packageName)
            // longVersionCode exists only from API 28 (P); older devices fall back to the
            // deprecated int versionCode widened to Long, and a missing package gives 0 either
            // way.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo?.longVersionCode ?: 0
            } else {
                packageInfo?.versionCode?.toLong() ?: 0
            }
        }

        fun getDatabaseVersionName(updateContentURL: String?): String {
            updateContentURL?.let {
                // Captures the digits after "diff/current/", so a URL containing
                // "/diff/current/42/data.zip" yields "42".
                val pattern = Pattern.compile(".*diff/current/([0-9]*)/.*")
                val matcher: Matcher = pattern.matcher(updateContentURL)
                try {
                    if (matcher.find()) {
                        return matcher.group(1)
                    }
                } catch (ignored: Exception) {
                }
            }
            // Reached when the URL is null, the pattern does not match, or the lookup throws, so
            // callers always get a non-null string.
            return "?"
        }

        private fun getPackageInfo(context: Context, packageName: String): PackageInfo? {
            return try {
                // Flags 0 asks for the basic package info only, which is enough for the version
                // fields.
                context.packageManager.getPackageInfo(packageName, 0)
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }

        }
    }
}
