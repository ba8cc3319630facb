/*
 * Runs as a WorkManager job that compares the token from PushNotificationService with
 * CityguidePrefs.syncInstanceIdToken. When they differ, or the forceUpdate input is true, it sends
 * the new token, the stored one and the instance name to the server synchronously. On success it
 * saves the returned device id and the new token; otherwise the work fails. The success path and
 * the unchanged-token path both end by calling PushNotificationUtils.callUpdateTopics.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.model.NotificationUpdateReq
import cz.jalmevel.cityguide.preparator.CityguideClient
import kotlinx.coroutines.runBlocking
import timber.log.Timber

class PushNotificationWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
   override fun doWork():Result {
      println("XXXX updateToken start worker")
      val forceUpdate = inputData.getBoolean("forceUpdate", false)
      Timber.i("Silent update started updateToken")
      // runBlocking lets the suspend call finish inside the synchronous doWork.
      val newToken = runBlocking { PushNotificationService.getIdToken() }
      Timber.i("pref token "+CityguidePrefs.syncInstanceIdToken)
      Timber.i("new token "+newToken)
      if (CityguidePrefs.syncInstanceIdToken != newToken || forceUpdate) {
         println("XXXX updateToken start worker call")
         val body = CityguideClient.notificationInstance.updateToken(
            NotificationUpdateReq(
               newToken,
               CityguidePrefs.syncInstanceIdToken,
               CityguidePrefs.instanceName
            )
         ).execute()
         if (body.isSuccessful) {
            body.body()?.notifResponseBody?.deviceInfo?.id?.let {
               CityguidePrefs.eIdToken = it
            }
            // The stored token changes only after the server accepts it, so after a failed call
            // the next run still sees a difference.
            newToken?.let { CityguidePrefs.syncInstanceIdToken = it }
            Timber.i("Silent update success updateToken")
            PushNotificationUtils.callUpdateTopics()
            return Result.success()
         } else {
            Timber.i("Silent update failure updateToken")
            return Result.failure()
         }
      } else {
         PushNotificationUtils.callUpdateTopics()
         Timber.i("update success updateToken but same token")
         return Result.success()
      }
   }
}
