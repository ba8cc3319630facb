/*
 * A WorkManager worker that starts a silent data import only when more than 24 hours (86,400,000
 * ms) have passed since CityguidePrefs.lastPlannedUpdate. It reports success whether or not the
 * import ran.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository

import java.util.Date
import java.util.concurrent.TimeUnit

import timber.log.Timber

class MessagesWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        val now = Date().time
        // Runs the silent data import only if the last planned update is older than 24 hours
        if(now - CityguidePrefs.lastPlannedUpdate > TimeUnit.HOURS.toMillis(24)) {
            Timber.i("Silent update started")
            // The import runs synchronously inside doWork, which WorkManager calls off the main
            // thread.
            CityguidePreparatorRepository().importSilently()
        }
        else {
            Timber.i("Silent update skiped")
        }
        // Even a skipped run reports success, so WorkManager never retries it.
        return Result.success()
    }
}
