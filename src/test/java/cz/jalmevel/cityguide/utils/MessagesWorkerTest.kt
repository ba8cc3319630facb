/*
 * Launches the app, which imports the export and sets the time of the last planned update, then
 * runs MessagesWorker once through WorkManager. The first run, right after the start, must leave
 * item 1001 unchanged. After LAST_PLANNED_UPDATE is pushed 25 hours back, a second run must bring
 * in the updated title.
 */
package cz.jalmevel.cityguide.utils

import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The silent update: MessagesWorker imports the content's update URL once the last planned update is more than a day old. */
@RunWith(RobolectricTestRunner::class)
class MessagesWorkerTest {

    private fun title() = AppHarness.query { App.database.itemDao().getList(listOf(1001L)).single().title }

    private fun runWorker() {
        val request = OneTimeWorkRequestBuilder<MessagesWorker>().build()
        WorkManager.getInstance(appContext).enqueue(request)
        // Returns only once the request has SUCCEEDED, so a run that skips the update must also
        // end in success.
        AppHarness.waitFor { WorkManager.getInstance(appContext).getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
    }

    @Test
    fun workerImportsTheUpdateOnlyWhenTheLastPlannedUpdateIsADayOld() {
        AppHarness.launch()

        runWorker()
        // A further two seconds lets any import the worker might have started land before the
        // title is checked.
        val end = System.currentTimeMillis() + 2000
        AppHarness.waitFor { System.currentTimeMillis() > end }
        assertEquals("the start planned the update just now: skipped", "Uzavírka Husovy ulice", title())

        CityguidePrefs.prefs.edit().putLong("LAST_PLANNED_UPDATE", System.currentTimeMillis() - TimeUnit.HOURS.toMillis(25)).commit()
        runWorker()
        AppHarness.waitFor { title() == "Uzavírka Husovy ulice prodloužena" }
    }
}
