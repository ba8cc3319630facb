/*
 * Builds the intent that Firebase Messaging delivers to a FirebaseMessagingService, with the title
 * and body in the gcm.notification extras and the item guid as a data extra. It hands the intent
 * to the service through Robolectric's service controller. The test then finds the posted
 * notification by its title in the shadow NotificationManager and checks its text and the item
 * guid carried by its content intent.
 */
package cz.jalmevel.cityguide.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.DEEPLINK_ITEM_GUID
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push message, delivered to PushNotificationService as Firebase delivers it, is posted as a notification that opens its item. */
@RunWith(RobolectricTestRunner::class)
class PushNotificationServiceTest {

    @Test
    fun pushMessagePostsItsNotification() {
        AppHarness.launch()

        val message = Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
            .putExtra("from", "/topics/zpravy").putExtra("google.message_id", "0:1")
            .putExtra("gcm.notification.title", "Uzavírka").putExtra("gcm.notification.body", "Husova ulice je uzavřena.")
            .putExtra("guid", "1001") // the title and text only in the notification part
        // create() runs onCreate, then startCommand delivers the message intent with flags 0 and
        // start id 1.
        Robolectric.buildService(PushNotificationService::class.java, message).create().startCommand(0, 1)

        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "Uzavírka" }
        assertEquals("Husova ulice je uzavřena.", notification.extras.getString(Notification.EXTRA_TEXT))
        // The guid, sent as the string 1001, must arrive as a Long extra under DEEPLINK_ITEM_GUID;
        // 0 is the default when the extra is absent.
        assertEquals(1001L, shadowOf(notification.contentIntent).savedIntent.getLongExtra(DEEPLINK_ITEM_GUID, 0))
    }
}
