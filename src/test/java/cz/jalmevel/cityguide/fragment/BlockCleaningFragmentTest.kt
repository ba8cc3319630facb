/*
 * Taps through the winter maintenance tile into the cleaning plan and checks that two coming
 * cleanings are listed. It then taps one cleaning, confirms with OK and reads from WorkManager the
 * work tagged with that cleaning's guid.
 */
package cz.jalmevel.cityguide.fragment

import androidx.work.WorkManager
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The block cleaning plan (the winter maintenance tile): its coming cleanings, a tap plans the reminders. */
@RunWith(RobolectricTestRunner::class)
class BlockCleaningFragmentTest {

    @Test
    fun listsTheComingCleaningsAndATapPlansTheirReminders() {
        val activity = AppHarness.launch().get()
        AppHarness.tap(activity, "Zimní údržba")
        assertTrue(AppHarness.visibleTexts(activity).containsAll(listOf("Blokové čištění Husovy ulice", "Blokové čištění Lesní ulice")))

        AppHarness.tap(activity, "Blokové čištění Husovy ulice")
        AppHarness.tap(activity, "OK")
        // Work is found by the tag "GUID=" plus the guid, here 1071 for the Husova ulice cleaning.
        val planned = WorkManager.getInstance(appContext).getWorkInfosByTag("GUID=1071").get()
        // Only unfinished work counts: one reminder per lead time, three in all.
        assertEquals("today's, the day before's and the week before's", 3, planned.count { !it.state.isFinished })
    }
}
