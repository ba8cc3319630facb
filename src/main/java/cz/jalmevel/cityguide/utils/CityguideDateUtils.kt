/*
 * Formats event dates and times into Czech-locale display strings and builds calendar-insert
 * intents for events. Each getFormattedDate overload for event dates picks a day label (today,
 * tomorrow, or the weekday with day and month). It then appends a time or time range from
 * getTimeString, and adds an end-date suffix when the end is not the same as the start. The
 * formatters are SimpleDateFormat instances created lazily. getTimeString reads hours and minutes
 * through one GregorianCalendar kept in the companion, so every caller shares it. User-visible
 * words come from string resources through appContext.
 */
package cz.jalmevel.cityguide.utils

import android.content.Intent

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MpDates
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext

import java.text.SimpleDateFormat
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class CityguideDateUtils {

    companion object {

        val localeCz = Locale("cs", "CZ")

        private val calendar = GregorianCalendar.getInstance()

        private val fDEFAULT: SimpleDateFormat by lazy {
            SimpleDateFormat("EEEE, d.M.yyyy", localeCz)
        }
        private val fDATE: SimpleDateFormat by lazy {
            SimpleDateFormat("EEEE d.M.", localeCz)
        }
        private val fDATE_NUMBERS: SimpleDateFormat by lazy {
            SimpleDateFormat("d.M.", localeCz)
        }
        private val fTIME_ONLY_H: SimpleDateFormat by lazy {
            SimpleDateFormat("H", localeCz)
        }
        private val fTIME: SimpleDateFormat by lazy {
            SimpleDateFormat("H:mm", localeCz)
        }

        /**
         * A null end formats as an empty string, so a missing end gives the start followed by " -
         * " and nothing after it.
         */
        fun getFormattedDateInterval(start: Date?, end: Date?): String {
            return "${getFormattedDate(start)} - ${getFormattedDate(end)}"
        }

        fun getFormattedDate(date: Date?): String {
            if (date == null) return ""
            return fDEFAULT.format(date)
        }

        fun getFormattedDate(date: MpDates?): String {
            // A null startDate returns the unknown-date text early. Otherwise the label is the
            // today or tomorrow word, or the weekday followed by day and month.
            var date_str: String = if (date?.startDate == null) {
                return appContext.getString(R.string.unknown_date)
            } else {
                "${getNameForNamedDay(date.startDate!!) ?: fDATE.format(date.startDate)}"
            }
            val time = getTimeString(date?.startDate!!, date.endDate)
            // The end-date suffix is added only when an end exists and DateUtils.isSame says it
            // differs from the start. It consists of a comma, then the duration_to text wrapped
            // around the end's d.M. date.
            val endDate =
                if (date.endDate != null && !DateUtils.isSame(date.startDate!!, date.endDate!!)) ", ${appContext.getString(
                    R.string.duration_to_STRING_ARG,
                    fDATE_NUMBERS.format(date.endDate)
                )}" else ""
            // This guarantees a space between the day label and the time part, which may itself be
            // empty.
            if (date_str.last() != ' ') date_str += " "
            date_str += "$time$endDate"
            return date_str
        }

        /**
         * Follows the same steps as the MpDates overload, but for the preparator Date type.
         */
        fun getFormattedDate(date: cz.jalmevel.cityguide.preparator.Date?): String {
            var date_str: String = if (date?.startDate == null) {
                return appContext.getString(R.string.unknown_date)
            } else {
                "${getNameForNamedDay(date.startDate!!) ?: fDATE.format(date.startDate)}"
            }
            val time = getTimeString(date?.startDate!!, date.endDate)
            val endDate =
                if (date.endDate != null && !DateUtils.isSame(date.startDate!!, date.endDate!!)) ", ${appContext.getString(
                    R.string.duration_to_STRING_ARG,
                    fDATE_NUMBERS.format(date.endDate)
                )}" else ""
            if (date_str.last() != ' ') date_str += " "
            date_str += "$time$endDate"
            return date_str
        }

        /**
         * Only the first date of a non-empty list is shown.
         */
        fun getFormattedDate(dates: List<cz.jalmevel.cityguide.preparator.Date>): String {
            return if (dates.isEmpty()) appContext.getString(R.string.unknown_date) else getFormattedDate(
                dates.first()
            )
        }

        /**
         * Builds the time part in one of four forms: a single time, a range, an open-ended range,
         * or an empty string when both ends fall on a day boundary. Without an end, it returns the
         * start as H:mm with no leading space.
         */
        private fun getTimeString(date1: Date, date2: Date? = null): String {
            if (date2 == null) {
                calendar.time = date1
                return fTIME.format(date1)
            }

            calendar.time = date1
            val minutes1 = calendar.get(GregorianCalendar.MINUTE)
            val hours1 = calendar.get(GregorianCalendar.HOUR_OF_DAY)

            calendar.time = date2
            val minutes2 = calendar.get(GregorianCalendar.MINUTE)
            val hours2 = calendar.get(GregorianCalendar.HOUR_OF_DAY)

            var string_suffix = ""
            val formatter: SimpleDateFormat
            // When both times are on the hour, the hour-only format is used and the hours word is
            // appended. For example, 9:00 to 17:00 becomes " 9–17" followed by the hours text.
            if (minutes1 == 0 && minutes2 == 0) {
                string_suffix = " ${appContext.getString(R.string.hours)}"
                formatter = fTIME_ONLY_H
            } else
                formatter = fTIME

            // This check runs after the formatter is chosen but before any range is built.
            if (DateUtils.isStartOrEndOfDay(date1) && DateUtils.isStartOrEndOfDay(date2))
                return ""

            calendar.time = date1
            // Equal start and end times give one time with a leading space.
            return if (minutes1 == minutes2 && hours1 == hours2) {
                " ${formatter.format(date1)}$string_suffix"
            } else {
                var openEndWord = ""
                // A boundary start is dropped and its side is labelled with the to word. For
                // example, a start at a day boundary and an end at 17:30 give the to word, a space
                // and 17:30.
                val d1 = if (DateUtils.isStartOrEndOfDay(date1)) {
                    openEndWord = appContext.getString(R.string.to)
                    ""
                } else formatter.format(date1)

                calendar.time = date2
                // A boundary end is dropped and the from word labels the start.
                val d2 = if (DateUtils.isStartOrEndOfDay(date2)) {
                    openEndWord = appContext.getString(R.string.from)
                    ""
                } else {
                    formatter.format(date2)
                }
                // When neither end is open, the two times are joined with an en dash.
                if (openEndWord.isEmpty())
                    " $d1–$d2$string_suffix"
                else "$openEndWord $d1$d2$string_suffix"
            }
        }

        /**
         * Today is checked through Android's DateUtils and tomorrow through the et_kutils
         * DateUtils. Any other day returns null, so the caller uses the weekday format instead.
         */
        private fun getNameForNamedDay(date: Date): String? {
            if (android.text.format.DateUtils.isToday(date.time))
                return appContext.getString(R.string.today)
            return if (DateUtils.isTommorow(date)) appContext.getString(R.string.tomorrow) else null
        }

        /**
         * Returns null when there is no start date. A missing title falls back to the event
         * string, and missing text or place fall back to empty strings.
         */
        fun addToCalIntent(item: ItemFull, date: cz.jalmevel.cityguide.preparator.Date): Intent? {
            return if (date.startDate == null) null
            else IntentUtils.addToCalendar(
                item.title ?: appContext.getString(R.string.event),
                date.startDate!!,
                date.endDate,
                item.text ?: "",
                item.place ?: ""
            )
        }

        /**
         * Works the same as the ItemFull overload, but takes the place from the item's location.
         */
        fun addToCalIntent(item: MPItem, date: MpDates): Intent? {
            return if (date.startDate == null) null
            else IntentUtils.addToCalendar(
                item.title ?: appContext.getString(R.string.event),
                date.startDate!!,
                date.endDate,
                item.text ?: "",
                item.location?.place ?: ""
            )
        }

    }
}
