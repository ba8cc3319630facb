/*
 * Writes the preferences during one run of the app and simulates a restart by making the
 * SharedPreferences objects reload from their files, then reads the values back. It checks that
 * the PIN authorization expires by moving lastAuthorization six minutes back. It also checks that
 * clearing the PIN lasts across a second reload. The notification groups come from a config
 * fetched through NotificationRepository before the reload.
 */
package cz.jalmevel.cityguide.utils

import android.content.SharedPreferences
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.result
import cz.jalmevel.cityguide.repository.NotificationRepository
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.sha1
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date
import java.util.concurrent.TimeUnit

/** The app's preferences (favourites, PIN, tutorial, last version, notification groups) kept across a restart. */
@RunWith(RobolectricTestRunner::class)
class CityguidePrefsTest {

    /** Forgets what the preferences hold in memory and reads their file again, as the next start of the app does. */
    private fun restart() = listOf(CityguidePrefs.prefs, NotificationPrefs.notificationPrefs).forEach { prefs: SharedPreferences ->
        Class.forName("android.app.QueuedWork").getMethod("waitToFinish").invoke(null)
        // Pending asynchronous writes are flushed by QueuedWork.waitToFinish first, so the reload
        // through the private startLoadFromDisk, reached by reflection, reads what was last
        // written.
        prefs.javaClass.getDeclaredMethod("startLoadFromDisk").apply { isAccessible = true }.invoke(prefs)
    }

    @Test
    fun favouritesPinTutorialVersionAndNotificationGroupsSurviveARestart() {
        AppHarness.launch()
        assertEquals(Status.SUCCESS, NotificationRepository().notificationConfig().result().status)
        CityguidePrefs.addFavoriteItem(1003L)
        CityguidePrefs.addFavoriteItem(1006L)
        // Adding 1003 and 1006 and then removing 1003 leaves only 1006.
        CityguidePrefs.removeFavoriteItem(1003L)
        CityguidePrefs.pin = "1234".sha1()
        CityguidePrefs.lastAuthorization = Date()

        restart()
        assertEquals(setOf(1006L), CityguidePrefs.favoriteItems)
        assertEquals("1234".sha1(), CityguidePrefs.pin)
        assertTrue(CityguidePrefs.isAuthorized())
        assertTrue("the first start showed the tutorial", CityguidePrefs.tutorialShown)
        assertEquals("the start stores the version it ran", Platform.getAppVersionCode().toInt(), CityguidePrefs.lastVersion)
        assertEquals(listOf("Zprávy z radnice", "Volný čas"), NotificationPrefs.getNotifivationResponse()?.notifGroups?.map { it.title })

        // Moves the last authorization six minutes into the past; the next assertion expects the
        // PIN window to be shorter than that.
        CityguidePrefs.lastAuthorization = Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(6))
        assertFalse("the PIN is asked again after five minutes", CityguidePrefs.isAuthorized())
        CityguidePrefs.pin = null
        restart()
        assertNull("the logout forgets the PIN", CityguidePrefs.pin)
    }
}
