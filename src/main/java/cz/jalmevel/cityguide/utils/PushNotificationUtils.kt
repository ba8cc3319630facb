/*
 * Queues topic subscription changes locally and schedules a PushNotificationTokenUpdateWorker run
 * to send them. topicCheck records a change in NotificationPrefs and then enqueues the worker,
 * while isTopicCheckedLocally lets the UI show a pending change before the server confirms it.
 */
package cz.jalmevel.cityguide.utils

import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager

import cz.jalmevel.et_kutils.appContext

object PushNotificationUtils {
    fun handleOnAppStart() {
        callUpdateTopics()
    }

    /**
     * returning null means ignored
     *
     */
    fun isTopicCheckedLocally(name: String): Boolean? {
        // A name in the unsubscribe set reports false even if it is also in the subscribe set,
        // because this check runs first.
        if (NotificationPrefs.unsendTopics.second.contains(name)) return false
        if (NotificationPrefs.unsendTopics.first.contains(name)) return true

        return null
    }

    fun topicCheck(name: String, value: Boolean) {
        // Exactly one set gets the name: topicCheck("news", true) adds {"news"} to subscribe and
        // an empty set to unsubscribe.
        val checkList = if (value) mutableSetOf(name) else mutableSetOf()
        val unCheckList = if (!value) mutableSetOf(name) else mutableSetOf()
        NotificationPrefs.addUnsendTopics(checkList, unCheckList)
        callUpdateTopics()
    }

    private var subscribedValueSegments: Map<String, String>? = null

    /**
     * REPLACE with a fixed name means quick successive toggles leave one pending worker, which
     * sends everything queued so far once the network is connected.
     */
    fun callUpdateTopics() {
        val constraints: Constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        WorkManager.getInstance(appContext)
            .enqueueUniqueWork(
                "update_pushnotification_update_worker",
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequestBuilder<PushNotificationTokenUpdateWorker>().setConstraints(
                    constraints
                )
                    .build()
            )
    }

}
