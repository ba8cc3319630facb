/*
 * Dialog click handler that asks the fragment's planWorker to schedule up to three reminders for a
 * block cleaning item: on the event day, on the day before, and a week before. Each reminder is
 * set to 08:00 on its day and compared with 07:00 today, and reminders that are not later than
 * that are skipped. Nothing is planned when the item has no dates or its first date has no start.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.text.format.DateUtils
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.appContext
import java.util.Calendar

internal class BlockCleaningFragmentPlanReminders(private val item: ItemFull,
                          private val fragment: BlockCleaningFragment) : (DialogInterface, Int) -> Unit {

    override fun invoke(dialog: DialogInterface, which: Int) {
        // The dialog and the button index are not used, and only the first date's start counts.
        val start: Long = item.dates.firstOrNull()?.startDate?.time ?: return

        // Today is set to 07:00 and reminders to 08:00, so a reminder dated today is still planned
        // even after 08:00 has passed.
        val today = Calendar.getInstance().also { setTimeAtHour(it, hourOfDay = 7) }
        val week = Calendar.getInstance().also { setTimeAtHour(it, start - (DateUtils.DAY_IN_MILLIS * 7)) }
        val tomorrow = Calendar.getInstance().also { setTimeAtHour(it, start - DateUtils.DAY_IN_MILLIS) }
        val event = Calendar.getInstance().also { setTimeAtHour(it, start) }

        val todayStr = appContext.getString(R.string.today)
        plan(today, fragment, item, event, todayStr, "TODAY")

        val tomorrowStr = appContext.getString(R.string.tomorrow)
        plan(today, fragment, item, tomorrow, tomorrowStr, "YESTERDAY")

        val weekStr = appContext.getString(R.string.in_week)
        plan(today, fragment, item, week, weekStr, "WEEK_BEFORE")
    }

    private fun setTimeAtHour(calendar: Calendar, time: Long? = null, hourOfDay: Int = 8) {
        if (time != null)
            calendar.timeInMillis = time

        calendar.also {
            it[Calendar.HOUR_OF_DAY] = hourOfDay
            it[Calendar.MINUTE] = 0
            it[Calendar.SECOND] = 0
        }
    }

    // Only reminders that still lie in the future get planned.
    private fun plan(today: Calendar, cleaningFragment: BlockCleaningFragment,
                     item: ItemFull, event: Calendar, dateStr: String, type: String) {
        if (today.timeInMillis < event.timeInMillis) {
            val name = appContext.getString(R.string.STRING_ARG_block_cleaning_gonna_be_in_STRING_ARG, dateStr, item.title)
            cleaningFragment.planWorker(event, name, item.guid, type)
        }
    }
}
