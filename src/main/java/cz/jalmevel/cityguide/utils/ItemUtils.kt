/*
 * Filters an item's dates down to those not yet over, measured from the start of today, and turns
 * the earliest remaining one into a subtitle. The subtitle is either a single-day time range or a
 * start and end with day labels, built from Czech date formats and app string resources.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.et_kutils.appContext
import org.joda.time.LocalDateTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ItemUtils {

    companion object {
        fun getRelevantDates(itemDates: List<Date>?): List<Date>? {
            // Today at 00:00 by hour and minute; every date is compared against this cutoff.
            val actualY = LocalDateTime.now().withHourOfDay(0).withMinuteOfHour(0)
            // A date is kept when its end is after the cutoff; without an end, its start day
            // counted up to 23:59:59 is used, and with neither it is dropped. On 10 May, a start
            // of 9 May 14:00 with no end becomes 9 May 23:59:59 and is removed, while 10 May 08:00
            // stays. Null input returns null, and dates without a start sort first.
            return itemDates?.filter { date ->
                date.endDate?.let { endDate -> LocalDateTime.fromDateFields(endDate).isAfter(actualY) }
                    ?: date.startDate?.let { startDate ->
                        Calendar.getInstance().apply {
                            time = startDate
                            set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 59); set(Calendar.SECOND, 59)
                        }.time.let { LocalDateTime.fromDateFields(it).isAfter(actualY) }
                    } ?: false
            }?.sortedBy { it.startDate }
        }

        fun getDateSubtitleString(dates: List<Date>?): String? {
            val dates = getRelevantDates(dates)
            val firstDate = dates?.firstOrNull()
            val lastDate = dates?.lastOrNull()

            val firstStartDate = firstDate?.startDate
            val firstEndDate = firstDate?.endDate
            val lastStartDate = lastDate?.startDate
            val lastEndDate = lastDate?.endDate

            // No relevant date, or a missing start or end on the first or last one, yields null.
            if (firstDate != null && lastDate != null &&
                firstStartDate != null && firstEndDate != null && lastStartDate != null && lastEndDate != null
            ) {
                // When isSameDayAs holds for the first date's start and end, the subtitle is a day
                // label followed by both times in HH:mm, such as 14:00 and 16:30.
                return if (firstStartDate.isSameDayAs(firstEndDate)) {
                    var retString = ""

                    when {
                        // Today and tomorrow use string resources; other days use the pattern E d.
                        // M. in the Czech locale, giving a weekday abbreviation, day and month.
                        firstStartDate.isToday() -> retString += appContext.getString(R.string.today)
                        firstStartDate.isTomorrow() -> retString += appContext.getString(R.string.tomorrow)
                        else -> retString += SimpleDateFormat("E d. M.", Locale("cs", "CZ")).format(firstStartDate) + " "
                    }

                    val formatDate = SimpleDateFormat("HH:mm", Locale("cs", "CZ"))

                    retString += appContext.getString(
                        R.string.from_SRING_ARG_to_STRING_ARG,
                        formatDate.format(firstStartDate),
                        formatDate.format(firstEndDate)
                    )

                    if (firstStartDate.isSameDayAs(lastEndDate)) {
                        val formatDate1 = SimpleDateFormat("d. M.", Locale("cs", "CZ"))
                        retString += ", " + appContext.getString(R.string.duration_to_STRING_ARG, formatDate1.format(lastEndDate))
                    }

                    retString
                } else {
                    // Multi-day first date: a start label and time, then an end label and time,
                    // with each day label chosen as above; later dates are not used here.
                    var retString = ""
                    when {
                        firstStartDate.isToday() -> retString += appContext.getString(R.string.today)
                        firstStartDate.isTomorrow() -> retString += appContext.getString(R.string.tomorrow)
                        else -> retString += SimpleDateFormat("E d. M.", Locale("cs", "CZ")).format(firstStartDate)
                    }

                    val formatDate = SimpleDateFormat("HH:mm", Locale("cs", "CZ"))

                    retString += appContext.getString(R.string.in_STRING_ARG_to, formatDate.format(firstStartDate))

                    when {
                        firstEndDate.isToday() -> retString += appContext.getString(R.string.today)
                        firstEndDate.isTomorrow() -> retString += appContext.getString(R.string.tomorrow)
                        else -> retString += SimpleDateFormat("E d. M.", Locale("cs", "CZ")).format(firstEndDate)
                    }

                    retString += appContext.getString(R.string.in_STRING_ARG, formatDate.format(firstEndDate))

                    retString
                }
            }
            return null
        }
    }

}
