/*
 * Decides when to ask the user for a store rating and opens the store listing. Runs and the
 * first-run time are counted in a private SharedPreferences file. addRun should be called on each
 * start so that both values get recorded. shouldShowDialog combines them with the do-not-show flag
 * that setShowAgain writes.
 */
package cz.jalmevel.et_kutils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import androidx.core.content.edit
import java.util.Date

class RatingUtils {

    companion object {

        /**
         * The file is named from the package name plus ".rating" and is opened on first access, so
         * appContext must be ready by then.
         */
        val prefs by lazy { prefsProvider() }

        private fun prefsProvider(): SharedPreferences =
            appContext.getSharedPreferences(appContext.packageName + ".rating", Context.MODE_PRIVATE)

        fun setShowAgain(show: Boolean) {
            prefs.edit {
                putBoolean("showRateDialogAgain", show)
            }
        }

        private fun getShowAgain(): Boolean = prefs.getBoolean("showRateDialogAgain", true)

        val runs: Int get() = prefs.getInt("runs", 0)

        /**
         * The value -1 marks a first run that has never been recorded.
         */
        val firstRun: Date? get() {
            val time = prefs.getLong("firstRun", -1L)
            if (time == -1L) return null
            return Date(time)
        }

        /**
         * With and=true, both runs >= afterRuns and the isBefore day test must pass; otherwise
         * either one is enough. For example, runs 5 with afterRuns 3 shows the dialog in OR mode
         * whatever the dates are. Without a recorded first run, the current time is used.
         */
        fun shouldShowDialog(afterDays: Int, afterRuns: Int, and: Boolean): Boolean {
            if (!getShowAgain()) return false
            val runs = this.runs
            val firstrun = this.firstRun ?: Date()
            if (and) {
                if (runs < afterRuns || !firstrun.isBefore(Date(), afterDays)) return false
                return true
            } else {
                if (runs < afterRuns && !firstrun.isBefore(Date(), afterDays)) return false
                return true
            }
        }

        /**
         * The run count is written before saveFirstRun, and the first-run time is written only
         * once.
         */
        fun addRun() {
            prefs.edit {
                putInt("runs", runs+1)
            }
            saveFirstRun()
        }

        private fun saveFirstRun() {
            if (this.firstRun == null) {
                prefs.edit {
                    // The stored start time is shifted by addXdays(-4) rather than being the exact
                    // current moment.
                    putLong("firstRun", Date().addXdays(-4).time)
                }
            }
        }

        /**
         * Starts the store with the app
         */
        fun rateAppOnStore(packageName: String = appContext.packageName) {
            /**
             * package name: android BuildConfig.APPLICATION_ID
             */
            val uri = Uri.parse("market://details?id="+packageName)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
            // both this intent and the fallback intent carry.
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

            try {
                appContext.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // When no app handles the market scheme, the store's web page is opened instead.
                appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        }

    }

}
