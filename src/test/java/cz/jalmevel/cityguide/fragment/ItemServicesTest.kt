/*
 * Drives the whole app under Robolectric through AppHarness, with one test per service that an
 * item's attributes lead to: an event's rating block, the citizens' events list, a noticeboard
 * survey and a geofence entry notification. Each test launches a fresh activity, moves through the
 * app by tapping visible texts, and asserts on the texts that AppHarness reports as visible or on
 * the shadowed notification manager. The geofence test skips Play services and sends the app's own
 * geofence intent, with extras built here, to reach the notification path.
 */
package cz.jalmevel.cityguide.fragment

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.location.Geofence
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.preparator.RatingRepository
import cz.jalmevel.cityguide.result
import cz.jalmevel.cityguide.utils.GeofencingUtils
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Items whose attributes lead to a service: rating, old survey, the citizens' events of the online editor, geofence. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class ItemServicesTest {

    @Test
    fun eventDetailShowsTheRatingServicesSumAndComments() {
        val activity = AppHarness.launch().get()
        // The rating is stored before any screen is opened, so the detail's count "1x" and the
        // comment come from this single rating.
        RatingRepository().addRating("akce-1031", 4, "Krásný koncert").result()
        AppHarness.tap(activity, "Kalendář akcí")
        AppHarness.tap(activity, "Přehled akcí")
        AppHarness.tap(activity, "Adventní koncert v kostele")
        val texts = AppHarness.visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("Hodnocení", "1x", "Hodnotit", "Krásný koncert")))
    }

    @Test
    fun citizensEventsListTheOnlineEditorsItems() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Kalendář akcí")
        AppHarness.tap(activity, "Akce od občanů")
        // The list fills in after the tap, so the test polls with waitFor instead of reading the
        // texts once.
        AppHarness.waitFor { "Farmářské trhy" in AppHarness.visibleTexts(activity) }
    }

    @Test
    fun surveyOnTheNoticeboardShowsItsQuestions() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Aktuality")
        AppHarness.tap(activity, "Nástěnka")
        AppHarness.tap(activity, "Anketa: vánoční výzdoba")
        val texts = AppHarness.visibleTexts(activity)
        assertTrue(texts.toString(), texts.containsAll(listOf("Anketa: vánoční výzdoba", "Líbí se vám letošní výzdoba náměstí?", "Kde by měl stát vánoční strom?")))
    }

    @Test
    fun enteringTheRinksGeofenceNotifiesItsText() {
        AppHarness.launch()
        // Play services reports the entry through the app's geofence intent, with the fence the start registers
        val rink = AppHarness.query { App.database.itemDao().getListFull(listOf(1032L)).single() }
        val fence = GeofencingUtils.getGeofence(rink) as Parcelable
        // The fence is written to a Parcel and its bytes are taken with marshall; the Parcel is
        // recycled once the bytes are out, and the geofence_list extra below carries a list of
        // these byte arrays.
        val bytes = Parcel.obtain().run { fence.writeToParcel(this, 0); marshall().also { recycle() } }
        GeofencingUtils.getGeofenceIntent().send(appContext, 0, Intent()
            .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes)))
        val manager = shadowOf(appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Notifications on other channels are ignored, and the single() below also fails if the
        // entry posted more than one geofence notification.
        AppHarness.waitFor { manager.allNotifications.any { it.channelId == "Geofence_channel" } }
        val notification = manager.allNotifications.single { it.channelId == "Geofence_channel" }
        // The notification's title extra must equal the item's name.
        assertEquals("Kluziště na náměstí", notification.extras.getString("android.title"))
    }
}
