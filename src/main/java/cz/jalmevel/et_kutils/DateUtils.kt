/*
 * Answers calendar-day questions about java.util.Date values, and shifts or truncates them, using
 * one GregorianCalendar shared by the companion. Each public check picks a comparison mode and
 * calls compare. That method moves the first date by addDays, then reduces both dates to year and
 * day-of-year, so the time of day never affects the result. Every method sets calendar.time before
 * reading any field, so no value from an earlier call carries over.
 */
package cz.jalmevel.et_kutils

import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DateUtils {
    companion object {

        /**
         * Created once and reused by every method below, each of which overwrites its time; it
         * uses the default time zone that is in effect when it is created.
         */
        private val calendar = GregorianCalendar.getInstance()

        enum class DateCompareMode {
            EQUAL,
            AFTER,
            BEFORE,
            AFTER_OR_EQUAL,
            BEFORE_OR_EQUAL
        }

        /**
         * Only date is shifted; compareDate is read as given. The year is checked first, so 31
         * December plus one day becomes day 1 of the next year and counts as AFTER 31 December,
         * even though 1 is less than 365.
         */
        private fun compare(date: Date, addDays: Int, compareDate: Date, compareMode: DateCompareMode) : Boolean {
            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, addDays)

            val day = calendar.get(Calendar.DAY_OF_YEAR)
            val year = calendar.get(Calendar.YEAR)
            // Setting the time discards the shifted date, which is why its day and year are saved
            // in locals first.
            calendar.time = compareDate
            val compareDay = calendar.get(Calendar.DAY_OF_YEAR)
            val compareYear = calendar.get(Calendar.YEAR)

            return when (compareMode) {
                DateCompareMode.EQUAL -> year == compareYear && day == compareDay
                DateCompareMode.AFTER -> year > compareYear || year == compareYear && day > compareDay
                DateCompareMode.AFTER_OR_EQUAL -> year > compareYear || year == compareYear && day >= compareDay
                DateCompareMode.BEFORE -> year < compareYear || year == compareYear && day < compareDay
                DateCompareMode.BEFORE_OR_EQUAL -> year < compareYear || year == compareYear && day <= compareDay
            }
        }

        /**
         * compareDate defaults to a new Date() made at each call, so leaving it out compares
         * against today.
         */
        fun isSame(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.EQUAL)
        }

        fun isAfter(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.AFTER)
        }

        fun isSameOrAfter(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.AFTER_OR_EQUAL)
        }

        fun isBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.BEFORE)
        }

        fun isSameOrBefore(date: Date, compareDate: Date = Date(), addDays: Int = 0): Boolean {
            return compare(date, addDays, compareDate, DateCompareMode.BEFORE_OR_EQUAL)
        }

        fun isTommorow(date: Date): Boolean {
            return isSame(date, addDays = 1)
        }

        /**
         * Adding to DAY_OF_YEAR carries over into the next or previous year, and a negative
         * addDays moves backwards.
         */
        fun addXdays(date: Date, addDays: Int): Date {
            calendar.time = date
            calendar.add(Calendar.DAY_OF_YEAR, addDays)
            return calendar.time
        }

        /**
         * Seconds and milliseconds are ignored, so 23:59:45 counts as end of day and 00:00:30
         * counts as start of day.
         */
        fun isStartOrEndOfDay(date: Date): Boolean {
            calendar.time = date
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)

            return (hour == 0 && minute == 0) || (hour == 23 && minute == 59)
        }

        /**
         * Only the time fields are zeroed, in the calendar's time zone, so the result is the
         * midnight that opens the same calendar day.
         */
        fun getStartOfDay(date: Date): Date {
            calendar.time = date
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            return calendar.time
        }
    }
}
