/*
 * Receives push messages, turns them into a system notification that opens MainActivity, and
 * schedules background work to sync registration. A received message goes through
 * onMessageReceived, which checks a settings entry, then showNotification, which reads the data
 * payload, logs an analytics event, builds an intent with deep-link extras and posts the
 * notification. A new token calls callUpdate, which, like callPeriodicalUpdate, enqueues a
 * PushNotificationWorker as unique work behind a network-connected constraint. getIdToken fetches
 * the current messaging token and stores it through CityguidePrefs.
 */
package cz.jalmevel.cityguide.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.ParametersBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.DEEPLINK_ITEM_BODY
import cz.jalmevel.cityguide.DEEPLINK_ITEM_GUID
import cz.jalmevel.cityguide.DEEPLINK_ITEM_TITLE
import cz.jalmevel.cityguide.DEEPLINK_ITEM_TYPE
import cz.jalmevel.cityguide.DEEPLINK_ITEM_URL
import cz.jalmevel.cityguide.DEEPLINK_SHOP_ITEM_ID
import cz.jalmevel.cityguide.DEEPLINK_SURVEY_ID
import cz.jalmevel.cityguide.DEEPLINK_TICKET_ID
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NOTIFICATION_ID
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

import kotlinx.coroutines.tasks.await

import org.json.JSONException
import org.json.JSONObject

import java.util.Random
import java.util.concurrent.TimeUnit

class PushNotificationService : FirebaseMessagingService() {
    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Notifications are shown only while the settings categories map contains the
        // "notifikace_fb" key; otherwise the message is dropped silently.
        if (C.settingsCategories.map.toMap().containsKey("notifikace_fb")) {
            val title = message.notification?.title
            val body = message.notification?.body
            showNotification(title, body, message)
        }
    }


    fun showNotification(title: String?, message: String?, notif: RemoteMessage?) {
        notif?.toIntent()
        // A missing or non-numeric itemType becomes -1.
        val itemType = notif?.data?.get("itemType")?.toIntOrNull() ?: -1
        val url = notif?.data?.takeIf { it.containsKey("url") }?.get("url")
        val ticketId = notif?.data?.takeIf { it.containsKey("ticket_id") }?.get("ticket_id")
        val surveyId = notif?.data?.takeIf { it.containsKey("survey_id") }?.get("survey_id")
        val shopItemId = notif?.data?.takeIf { it.containsKey("shop_item_id") }?.get("shop_item_id")
        // Title and body in the data payload win over the notification block, which is used only
        // when the data lacks them.
        val oneSignalTitle = notif?.data?.takeIf { it.containsKey("title") }?.get("title") ?: title
        val oneSignalBody = notif?.data?.takeIf { it.containsKey("body") }?.get("body") ?: message
        val notificationId = notif?.data?.takeIf { it.containsKey("notification_id") }?.get("notification_id")
        // The receive event is logged only for messages carrying a notification_id, which is sent
        // with the instance id so receipts can be matched to a device.
        if(notificationId!=null) {
            FirebaseAnalytics.getInstance(appContext)?.let {
                it.logEvent("ETERNAL_NOTIFICATION_RECEIVE", ParametersBuilder().apply {
                    param("instance_id", it.firebaseInstanceId)
                    param("notification_id", notificationId)
                }.bundle)
            }
        }
        println("XXXX fid ${FirebaseAnalytics.getInstance(appContext).firebaseInstanceId}")
        // Guid resolution falls through three steps: the "guid" data value as a Long; if that is
        // missing or unparsable, the "id" field of the jsonItem JSON; otherwise 0. For example
        // guid "abc" with jsonItem {"id":12} gives 12, and optLong also gives 0 when "id" is
        // absent.
        val guid = try {
            notif!!.data["guid"]!!.toLong()
        } catch (e: Exception) {
            try {

                val jsonItem = notif?.data?.get("jsonItem")
                if (!jsonItem.isNullOrBlank()) {
                    JSONObject(jsonItem).optLong("id")
                } else {
                    0L
                }
            } catch (e: JSONException) {
                0L
            }
        }
        val intent2 = Intent(this, MainActivity::class.java)
        // Any deep-link target (positive guid, url, ticket, survey or shop item) makes a deep-link
        // intent; otherwise the intent carries only title, body and notification id for a plain
        // message.
        if (guid > 0 || url != null || ticketId != null || surveyId != null || shopItemId!=null) {
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent2.putExtra(DEEPLINK_ITEM_GUID, guid)
            intent2.putExtra(DEEPLINK_ITEM_TYPE, itemType)
            intent2.putExtra(DEEPLINK_ITEM_URL, url)
            intent2.putExtra(DEEPLINK_TICKET_ID, ticketId)
            intent2.putExtra(DEEPLINK_SHOP_ITEM_ID, shopItemId)
            intent2.putExtra(DEEPLINK_SURVEY_ID, surveyId)
            intent2.putExtra(NOTIFICATION_ID, notificationId)
            intent2.putExtra(DEEPLINK_ITEM_TITLE, oneSignalTitle)
        } else {
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent2.putExtra(DEEPLINK_ITEM_TITLE, oneSignalTitle)
            intent2.putExtra(DEEPLINK_ITEM_BODY, oneSignalBody)
            intent2.putExtra(NOTIFICATION_ID, notificationId)
        }
        // The random value serves as both the PendingIntent request code and the notification id,
        // so each push gets its own notification and its own PendingIntent rather than replacing
        // or reusing an earlier one.
        val rnd = Random()
        val requestCode = rnd.nextInt()
        // FLAG_ONE_SHOT lets the intent fire once; FLAG_IMMUTABLE is required for PendingIntents
        // on newer Android versions.
        val pendingIntent = PendingIntent.getActivity(
            appContext, requestCode, intent2,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(appContext, "notification_channel")
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setAutoCancel(true)
            .setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            .setOnlyAlertOnce(true)
            .setContentIntent(pendingIntent)
        builder.setContentTitle(oneSignalTitle)
            .setContentText(oneSignalBody).setSmallIcon(R.drawable.ic_stat_onesignal_default)
        val manager = appContext
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; the id must match the one passed to the builder, and
        // creating an existing channel again does not reset it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "notification_channel",
                "eternal_notification",
                NotificationManager.IMPORTANCE_HIGH
            )
            manager.createNotificationChannel(channel)
        }
        manager.notify(requestCode, builder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // A new token means the server must learn it, so a one-time update is scheduled.
        callUpdate()
    }

    companion object {

        /**
         * Runs the worker every 7 days when online; REPLACE means each call restarts the schedule
         * instead of adding a second one.
         */
        fun callPeriodicalUpdate() {

            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val myWorkRequest = PeriodicWorkRequestBuilder<PushNotificationWorker>(
                7,
                TimeUnit.DAYS
            )
                .setConstraints(constraints)
                .build()

            WorkManager.getInstance(appContext).enqueueUniquePeriodicWork(
                /* uniqueWorkName */  "update_periodic_pushnotification_worker",
                /* existingWorkPolicy */ ExistingPeriodicWorkPolicy.REPLACE,
                /* PeriodicWorkRequest */ myWorkRequest
            )
        }

        /**
         * Passes forceUpdate as a boolean and also sets a "force" string only when it is true;
         * REPLACE cancels any pending run with the same name, so repeated calls leave at most one
         * queued.
         */
        fun callUpdate(forceUpdate: Boolean = false) {


            val constraints: Constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val workData = Data.Builder()
            workData.putBoolean("forceUpdate", forceUpdate)
            if (forceUpdate) {
                workData.putString("force", "true")
            }

            val myWorkRequest = OneTimeWorkRequestBuilder<PushNotificationWorker>()
                .setConstraints(constraints)
                .setInputData(workData.build())
                .build()

            WorkManager.getInstance(appContext).enqueueUniqueWork(
                /* uniqueWorkName */  "update_pushnotification_worker",
                /* existingWorkPolicy */ ExistingWorkPolicy.REPLACE,
                /* OneTimeWorkRequest */ myWorkRequest
            )

        }


        fun setIdToken(idToken: String) {
            CityguidePrefs.setInstanceIdToken(idToken)
        }

        /**
         * Suspends until the messaging SDK returns the token, then stores it before returning it.
         */
        suspend fun getIdToken(): String {
            val token = FirebaseMessaging.getInstance().token.await()
            setIdToken(token)
            return token
        }
    }
}
