/*
 * Plans a reminder for the current moment through BlockCleaningFragment.planWorker, waits for
 * WorkManager to finish it and inspects the notification it posted. Then a CleaningWorker request
 * built with no input data runs directly and must end FAILED. finished() polls the work's state
 * until it is terminal and returns that state.
 */
package cz.jalmevel.cityguide.worker

import android.app.NotificationManager
import android.content.Context
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import cz.jalmevel.cityguide.AppHarness
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BlockCleaningFragment
import cz.jalmevel.et_kutils.appContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.UUID

/** The block-cleaning reminder: planned by the block-cleaning screen, run by WorkManager, shown as a notification that opens the app. */
@RunWith(RobolectricTestRunner::class)
class CleaningWorkerTest {

    private val workManager get() = WorkManager.getInstance(appContext)

    private fun finished(id: UUID): WorkInfo.State {
        // isFinished is true for SUCCEEDED, FAILED and CANCELLED, so the wait ends on any outcome
        // and the caller checks which one it was.
        AppHarness.waitFor { workManager.getWorkInfoById(id).get()?.state?.isFinished == true }
        return workManager.getWorkInfoById(id).get()!!.state
    }

    @Test
    fun reminderDueNowIsNotifiedAndOneWithoutTextFails() {
        AppHarness.launch()
        val text = "Blokové čištění Husovy ulice bude zítra"
        BlockCleaningFragment().planWorker(Calendar.getInstance(), text, 1001, "TODAY")

        // The unique work name joins the last argument and the guid with =, so TODAY and 1001 give
        // TODAY=1001.
        val planned = workManager.getWorkInfosForUniqueWork("TODAY=1001").get().single()
        assertEquals(WorkInfo.State.SUCCEEDED, finished(planned.id))
        val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Picks the notification by the block-cleaning channel, so other notifications posted
        // during the start do not interfere.
        val notification = shadowOf(manager).allNotifications.single { it.channelId == "block_cleaning_channel" }
        assertEquals(appContext.getString(R.string.notification_settings), notification.extras.getString("android.title"))
        assertEquals(text, notification.extras.getCharSequence("android.text").toString())
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        val withoutText = OneTimeWorkRequestBuilder<CleaningWorker>().build()
        workManager.enqueue(withoutText)
        assertEquals(WorkInfo.State.FAILED, finished(withoutText.id))
    }
}
