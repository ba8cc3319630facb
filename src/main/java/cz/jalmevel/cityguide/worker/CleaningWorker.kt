/*
 * Worker that posts one notification whose text comes from the TEXT input key. On Android O and
 * later it first creates the channel if missing, then builds a one-shot PendingIntent opening
 * MainActivity and posts an auto-cancelling notification. A missing TEXT fails the work without
 * posting anything.
 */
package cz.jalmevel.cityguide.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import java.util.Random

/**
 * Reminds the planned block cleaning: shows a notification with the text given in the input data ("TEXT")
 */
class CleaningWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    override fun doWork(): Result {
        // Without TEXT there is nothing to show, so the work ends as failure before any
        // notification step.
        val text = inputData.getString(TEXT) ?: return Result.failure()

        val manager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from API 26; the channel is created once and reused on later
            // runs.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT)
                )
            }
        }

        val intent = Intent(applicationContext, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // A random value serves as both request code and notification id, so a new reminder
        // neither replaces an earlier one nor reuses its PendingIntent, barring a random
        // collision.
        val requestCode = Random().nextInt()
        val pendingIntent = PendingIntent.getActivity(
            applicationContext, requestCode, intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(applicationContext.getString(R.string.notification_settings))
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        manager.notify(requestCode, notification)
        return Result.success()
    }

    companion object {
        const val TEXT = "TEXT"
        private const val CHANNEL_ID = "block_cleaning_channel"
        private const val CHANNEL_NAME = "Blokové čištění"
    }
}
