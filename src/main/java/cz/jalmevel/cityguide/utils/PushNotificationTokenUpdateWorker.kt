/*
 * Runs in the background to send locally queued topic subscribe and unsubscribe changes to the
 * server. It reads the pending pair from NotificationPrefs (first is topics to subscribe, second
 * is topics to unsubscribe) and returns early when nothing is queued and groups are already
 * stored. Otherwise it makes one synchronous call, and on success clears the sent topics and saves
 * the returned response.
 */
package cz.jalmevel.cityguide.utils

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import cz.jalmevel.cityguide.repository.NotificationRepository

import timber.log.Timber

class PushNotificationTokenUpdateWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {
    override fun doWork(): Result {
        Timber.i("Silent update started updateTopic")

        val unsendTopics = NotificationPrefs.unsendTopics
        println("notifGroups " + NotificationPrefs.getNotifivationResponse()?.notifGroups)
        // The call is skipped only when both pending sets are empty and a stored response already
        // has a non-empty group list; with no stored groups it still calls once to fetch them.
        if((unsendTopics.first.isNullOrEmpty() && unsendTopics.second.isNullOrEmpty()) && NotificationPrefs.getNotifivationResponse()?.notifGroups?.isNotEmpty()==true){
            Timber.i("Silent update success updateTopic, is already updated")
            return Result.success()
        }
        // execute() blocks, which is allowed here because doWork runs on a background thread; the
        // snapshot read above is what gets sent and later cleared.
        val response = NotificationRepository().updateTopicsCall(unsendTopics.first, unsendTopics.second).execute()
        if(response.isSuccessful) {
            Timber.i("Silent update success updateTopic")
            //topics were sent, remove them from local storage
            NotificationPrefs.removeAllsendTopics(unsendTopics.first, unsendTopics.second)
            response.body()?.body?.let{
                NotificationPrefs.setNotificationResponse(it)
            }
            return Result.success()
        } else {
            Timber.i("Silent update failure updateTopic")
            //there was some problem to sent topics
            return Result.failure()
        }
    }



}
