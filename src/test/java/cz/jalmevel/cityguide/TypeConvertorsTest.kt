/*
 * Saves values through CityguidePrefs and reads them back as JSON-kept settings. It checks that
 * maps, per-guid survey answers, the shown-notification list and the named filter sets come back
 * equal to what was written. It also checks that overwritten-with-empty or never-written values
 * read as empty or null.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.utils.CityguidePrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's saved settings that are kept as JSON: dashboard order, survey answers, shown notifications, new-events filters. */
@RunWith(RobolectricTestRunner::class)
class TypeConvertorsTest {

    @Test
    fun savedSettingsReadBackAsTheyWereSaved() {
        CityguidePrefs.saveDashboardMap(mapOf(105L to 0, 101L to 1))
        assertEquals(mapOf(105L to 0, 101L to 1), CityguidePrefs.loadDashboardMap())

        // Two answers for the same guid 7 merge into one map; the second does not replace the
        // first.
        CityguidePrefs.addSurvayForGuid(7, "q1", "ano")
        CityguidePrefs.addSurvayForGuid(7, "q2", "ne")
        assertEquals(mapOf("q1" to "ano", "q2" to "ne"), CityguidePrefs.getSurveyForGuid(7))

        CityguidePrefs.addNotificationShown(1006)
        CityguidePrefs.addNotificationShown(1007)
        // Only guids that were added are found, and guid 1 was never added, so it reads null.
        assertEquals(1006L, CityguidePrefs.getNotificationShown(1006)?.guid)
        assertNull(CityguidePrefs.getNotificationShown(1))

        CityguidePrefs.addNewEventsFilter("Kultura", setOf("koncert", "vystava"))
        CityguidePrefs.addNewEventsFilter("Trhy", setOf("trhy"))
        // Removing "Trhy" leaves the "Kultura" entry and its two values untouched.
        CityguidePrefs.removeNewEventsFilter("Trhy")
        assertEquals(mapOf("Kultura" to setOf("koncert", "vystava")), CityguidePrefs.newEventsFilter)
    }

    @Test
    fun nothingSavedReadsAsEmpty() {
        CityguidePrefs.saveDashboardMap(mapOf(105L to 0))
        // Saving an empty map after {105=0} overwrites it, so loading returns an empty map rather
        // than the earlier entry.
        CityguidePrefs.saveDashboardMap(emptyMap())
        assertEquals(emptyMap<Long, Int>(), CityguidePrefs.loadDashboardMap())
        assertNull(CityguidePrefs.getSurveyForGuid(8))
        assertNull(CityguidePrefs.userInfo)
    }
}
