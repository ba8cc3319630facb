/*
 * Turns a geofence trigger into a local notification. onReceive takes the first triggering
 * geofence's request id as an item id, loads that item from the database on the IO dispatcher, and
 * parses the item's geofencing-notification attribute from JSON. showNotif then checks the item's
 * date window and a minimum re-notify delay, and posts to the main thread to show the notification
 * and record it. The notification channel is ensured at construction and again on every receive.
 */
package cz.jalmevel.cityguide

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.GeofencingEvent
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.GeofenceNotif
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.lets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Date
import java.util.Random

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    /**
     * The Kotlin reflection factory lets Moshi build an adapter for GeofenceNotif without a
     * generated adapter.
     */
    val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    /**
     * Set once in init from the application context, and used later in onReceive.
     */
    private var notificationManager: NotificationManager? = null

    companion object {
        const val DEFAULT_CHANNEL_ID = "Geofence_channel"
        const val DEFAULT_CHANNEL_NAME = "Geofence"

        fun createNotificationChannel(notificationManager: NotificationManager) {
            // Notification channels exist only from Android O (API 26), so older devices skip this
            // step entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This check makes the call idempotent, so calling it on every receive does not
                // recreate the channel.
                if (notificationManager.getNotificationChannel(DEFAULT_CHANNEL_ID) == null) {
                    val defaultChannel = NotificationChannel(
                        DEFAULT_CHANNEL_ID,
                        DEFAULT_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                    notificationManager.createNotificationChannel(defaultChannel)
                }
            }
        }

        /**
         * Shows nothing unless the current time falls inside the first date range of the item and
         * enough time has passed since the last notification. Expects item.dates to be non-empty,
         * because first() throws on an empty list.
         */
        fun showNotif(notificationManager: NotificationManager, geofenceNotif: GeofenceNotif, item: ItemFull) {
            var startOk = true
            var endOk = true
            var delayOk = true

            val startDate = item.dates.first().startDate
            val endDate = item.dates.first().endDate

            val dateNow = Date()

            val notificationShown = CityguidePrefs.getNotificationShown(item.guid)

            // A null start or end leaves that side of the window open.
            if (startDate != null)
                startOk = dateNow.time >= startDate.time
            if (endDate != null)
                endOk = dateNow.time <= endDate.time
            // only show again once the minimal delay since the last notification has passed
            notificationShown?.let { shown ->
                lets(shown.shownTime!!, geofenceNotif.minDelay) { st, md ->
                    delayOk = st + (md * 1000) <= Date().time
                }
            }

            if (startOk && endOk && delayOk)
                // The checks run on the caller's thread, which is the IO dispatcher when called
                // from onReceive, while the notification is built and posted on the main looper.
                Handler(Looper.getMainLooper()).post {
                    val intent = Intent(appContext, MainActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    intent.putExtra(DEEPLINK_ITEM_GUID, item.guid)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

                    // Using the guid's hash as the request code gives each item its own
                    // PendingIntent, so FLAG_UPDATE_CURRENT only refreshes the extras of the same
                    // item's intent.
                    val pendingIntent = PendingIntent.getActivity(
                        appContext,
                        item.guid.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )

                    val notification = NotificationCompat.Builder(appContext, DEFAULT_CHANNEL_ID)
                        .setContentTitle(geofenceNotif.title)
                        .setContentText(geofenceNotif.text)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setLargeIcon(appContext.getETBitmap(R.drawable.ic_onesignal_large_icon_default))
                        .setContentIntent(pendingIntent)
                        .build()

                    // A random id means a new notification usually does not replace one that is
                    // already shown.
                    notificationManager.notify(Random().nextInt(), notification)
                    // Records the item after notifying, so that on the next trigger
                    // getNotificationShown can apply the minimum delay.
                    CityguidePrefs.addNotificationShown(item.guid)
                }
        }
    }

    init {
        notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager?.let { nm ->
            createNotificationChannel(nm)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "GeofenceBroadcastReceiver onReceive()")
        // Checked again here as well as in init.
        createNotificationChannel(notificationManager!!)
        // Intents that carry no geofencing event are ignored.
        val geofencingEvent: GeofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (geofencingEvent.triggeringGeofences?.isNotEmpty() == true) {
            // Only the first triggering geofence is handled. Its requestId must be a numeric
            // string, since it is turned into a Long for the lookup.
            val guid = geofencingEvent.triggeringGeofences!![0].requestId
            DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "guid = $guid")

            // runBlocking keeps onReceive from returning until the lookup and the showNotif checks
            // have finished.
            runBlocking {
                withContext(Dispatchers.IO) {
                    DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "looking into DB for Item($guid)")
                    DB.itemDao().getListFull(listOf(guid.toLong())).also { items ->
                        if (!items.isNullOrEmpty()) {
                            items.first().let { item ->

                                val geofeonceNotifItem = item.attributes.firstOrNull {
                                    it.type == AttributeType.GEOFEONCING_NOTIFICATION.value
                                }

                                val adapter = moshi.adapter(GeofenceNotif::class.java)

                                geofeonceNotifItem?.let { gnt ->
                                    gnt.value?.let { notifJson ->
                                        adapter.fromJson(notifJson)?.let { geofenceNotif ->
                                            showNotif(notificationManager!!, geofenceNotif, item)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }
}
