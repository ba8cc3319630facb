/*
 * Background WorkManager job that reports a configuration error to the server. It reads the
 * config, error and version strings from its input data under the companion keys, wraps them in
 * one request, and sends it synchronously. The job ends as success or failure according to the
 * HTTP status of the response.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.model.ConfigErrorReq
import cz.jalmevel.cityguide.preparator.CityguideClient

class ConfigWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    companion object {
        const val CONFIG = "CONFIG"
        const val CONFIG_ERROR = "CONFIG_ERROR"
        const val CONFIG_VERSION = "CONFIG_VERSION"
    }

    override fun doWork(): ListenableWorker.Result {
        // A key missing from the input data yields null, and that null is passed into
        // ConfigErrorReq unchanged.
        val config = inputData.getString(CONFIG)
        val error = inputData.getString(CONFIG_ERROR)
        val version = inputData.getString(CONFIG_VERSION)
        val req = ConfigErrorReq(config, error, version)
        // execute() blocks until the response arrives, which is allowed here because Worker.doWork
        // runs on a background thread.
        val res = CityguideClient.configInstance.configError(req).execute()
        return if (res.isSuccessful) {
            ListenableWorker.Result.success()
        } else {
            ListenableWorker.Result.failure()
        }
    }
}
