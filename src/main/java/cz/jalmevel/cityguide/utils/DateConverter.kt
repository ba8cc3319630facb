/*
 * Builds Czech text for a start and end date range, and checks whether three date ranges form one
 * continuous span. The public string entry picks one of five private builders by format. Each
 * builder joins a date part from shortDateString or longDateString, which put today or tomorrow
 * words in place of the date, with a time part from shortTimeString or longTimeString. The day
 * helpers at the end all reuse one shared Calendar, setting its time on every call before reading
 * fields, and the Date extensions in DateUtils2 call them.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

class DateConverter {
    /**
     * Chooses which builder string() uses; releaseDate is the only value that leaves out times.
     */
    enum class DateFormat {
        shortWithTime, shortWithTimeContinuous, longWithTime, longWithTimeContinuous, releaseDate
    }

    /**
     * The pattern constants are SimpleDateFormat patterns; the others are Czech words joined into
     * results with single spaces.
     */
    internal object Format {
        const val lastsTo = "trvá do"
        const val always = "vždy"
        const val time = "H:mm"
        const val dayShort = "E d. M."
        const val dayLong = "d. M. yyyy"
        const val dayLongWithDayName = "EEEE d. M. yyyy"
        const val wholeDay = "po celý den"
        const val to = "do"
        const val from = "od"
        const val until = "až"
        const val today = "dnes"
        const val tomorrow = "zítra"
    }

    companion object {
        /**
         * Shared by isDayAfter, addXdays, isStartOrEndOfDay and getStartOfDay; each sets its time
         * first, so no call depends on what an earlier call left in it.
         */
        val calendar = GregorianCalendar.getInstance()

        /**
         * From and to dates in one string
         * @param startDate    may be null
         * @param endDate      may be null
         * @param format       appropriate format for result
         * @return String
         */
        fun string(startDate: Date?, endDate: Date?, format: DateFormat = DateFormat.shortWithTime): String {
            // The when is an expression over the enum, so a new DateFormat value will not compile
            // until it gets a branch here.
            return when (format) {
                DateFormat.longWithTime -> longStringWithTime(startDate, endDate)
                DateFormat.longWithTimeContinuous -> longContinuousStringWithTime(startDate, endDate)
                DateFormat.shortWithTime -> shortStringWithTime(startDate, endDate)
                DateFormat.shortWithTimeContinuous -> shortContinuousStringWithTime(startDate, endDate)
                DateFormat.releaseDate -> longString(startDate, endDate)
            }
        }

        private fun dateFormatter(format: String?): SimpleDateFormat {
            // A new formatter is built on every call; a null pattern falls back to dayLong, and
            // the fixed cs-CZ locale keeps day names Czech whatever the device locale is.
            return SimpleDateFormat(format ?: Format.dayLong, Locale("cs", "CZ"))
        }

        /**
         * Date in specified format in Czech language
         *
         * @param date Date to be formatted
         * @return String
         */
        private fun string(date: Date?, format: String?): String? {
            // Returns null rather than an empty string for a null date; the time helpers use that
            // null to tell which bound exists.
            return date?.let { dateFormatter(format).format(date) }
        }

        /**
         * Example: start today 18:00 and end today 20:00 give the today word, a space, then
         * 18:00-20:00.
         */
        private fun shortStringWithTime(startDate: Date?, endDate: Date?): String {
            var result = ""

            if (startDate != null && endDate != null) {
                if (startDate.isSameDayAs(endDate)) {
                    result = shortDateString(startDate) + " " + shortTimeString(startDate, endDate)
                } else {
                    val startDateString = shortDateString(startDate)
                    val endDateString = shortDateString(endDate)
                    // For a range over several days, the time part is built from both bounds, and
                    // the end shows only its date after lastsTo.
                    result = startDateString + " " + shortTimeString(startDate, endDate) + ", " + Format.lastsTo + " " + endDateString
                }
            } else if (startDate != null) {
                val startDateString = shortDateString(startDate)
                result = startDateString + " " + shortTimeString(startDate, null)
            } else if (endDate != null) {
                val endDateString = shortDateString(endDate)
                result = endDateString + " " + shortTimeString(null, endDate)
            } else {
                // Used only when both bounds are null; a single known bound still gives text.
                result = appContext.getString(R.string.unknown_date)

            }

            return result
        }

        private fun longStringWithTime(startDate: Date?, endDate: Date?): String {
            var result = ""

            if (startDate != null && endDate != null) {
                if (startDate.isSameDayAs(endDate)) {
                    result = longDateString(startDate) + " " + longTimeString(startDate, endDate)
                } else {
                    // Reads as start date, until, end date, always, then the daily window from
                    // longTimeString. For example, 10:00 and 18:00 give from 10:00 to 18:00.
                    result = longDateString(startDate) + " " + Format.until + " " + longDateString(endDate) + " " + Format.always + " " + longTimeString(startDate, endDate)
                }
            } else if (startDate != null) {
                result = longDateString(startDate) + " " + longTimeString(startDate, null)
            } else if (endDate != null) {
                result = longDateString(endDate) + " " + longTimeString(null, endDate)
            } else {
                result = appContext.getString(R.string.unknown_date)
            }

            return result
        }

        /**
         * Dates only; a range within one day collapses to a single date.
         */
        private fun longString(startDate: Date?, endDate: Date?): String {
            var result = ""

            if (startDate != null && endDate != null) {
                if (startDate.isSameDayAs(endDate)) {
                    result = longDateString(startDate)
                } else {
                    result = longDateString(startDate) + " " + Format.until + " " + longDateString(endDate)
                }
            } else if (startDate != null) {
                result = longDateString(startDate)
            } else if (endDate != null) {
                result = longDateString(endDate)
            } else {
                result = appContext.getString(R.string.unknown_date)
            }

            return result
        }

        private fun longContinuousStringWithTime(startDate: Date?, endDate: Date?): String {
            // Both bounds are required; if one is missing, the result is the unknown-date text
            // even when the other is known.
            if (startDate == null || endDate == null) return appContext.getString(R.string.unknown_date)

            val startDateString = longDateString(startDate)
            val endDateString = longDateString(endDate)


            // Each time part is built from one bound only, so the start gives a from phrase and
            // the end a to phrase, or the whole-day word when that bound is at midnight.
            return startDateString + " " + longTimeString(startDate, null) +
                    " " + Format.until + " " + endDateString + " " + longTimeString(null, endDate)
        }

        private fun shortContinuousStringWithTime(startDate: Date?, endDate: Date?): String {
            if (startDate == null || endDate == null) return appContext.getString(R.string.unknown_date)

            val startDateString = shortDateString(startDate)
            val endDateString = shortDateString(endDate)

            // Same layout as the long continuous form, but with short date parts.
            return startDateString + " " + longTimeString(startDate, null) +
                    " " + Format.until + " " + endDateString + " " + longTimeString(null, endDate)
        }

        /**
         * Short date string
         */
        private fun shortDateString(date: Date): String {
            // The today or tomorrow word replaces the date entirely; other days get weekday, day
            // and month with no year.
            return if (date.isToday()) {
                Format.today
            } else if (date.isTomorrow()) {
                Format.tomorrow
            } else {
                dateFormatter(Format.dayShort).format(date)
            }
        }

        /**
         * Long date string
         */
        private fun longDateString(date: Date): String {
            // Here the word is followed by the numeric date; other days use the full weekday name
            // with the year.
            if (date.isToday()) {
                return Format.today + " " + dateFormatter(Format.dayLong).format(date)
            } else if (date.isTomorrow()) {
                return Format.tomorrow + " " + dateFormatter(Format.dayLong).format(date)
            } else {
                return dateFormatter(Format.dayLongWithDayName).format(date)
            }
        }

        /**
         * Time string
         */
        private fun longTimeString(startDate: Date?, endDate: Date?): String {
            val start = string(startDate, Format.time)
            val end = string(endDate, Format.time)

            if (start != null) {
                if (end != null) {
                    // Midnight means 00:00 or 23:59 (isStartOrEndOfDay), which is treated as no
                    // specific time. For example, 00:00 to 23:59 gives wholeDay, and 10:00 to
                    // 23:59 gives from 10:00.
                    if (startDate!!.isMidnight()) {
                        return if (!endDate!!.isMidnight()) {
                            Format.to + " " + end
                        } else {
                            Format.wholeDay
                        }
                    } else if (endDate!!.isMidnight()) {
                        return Format.from + " " + start
                    } else {
                        return Format.from + " " + start + " " + Format.to + " " + end
                    }
                }

                // Only the start is known.
                return if (!startDate!!.isMidnight()) {
                    Format.from + " " + start
                } else {
                    Format.wholeDay
                }
            } else if (end != null) {
                return if (endDate!!.isMidnight()) {
                    Format.wholeDay
                } else {
                    Format.to + " " + end
                }
            }

            // Reached only when both dates are null.
            return ""
        }

        /**
         * Time string
         */
        private fun shortTimeString(startDate: Date?, endDate: Date?): String {
            val start = string(startDate, Format.time)
            val end = string(endDate, Format.time)

            if (start != null) {
                if (end != null) {
                    if (startDate!!.isMidnight()) {
                        return if (!endDate!!.isMidnight()) {
                            Format.to + " " + end
                        } else {
                            Format.wholeDay
                        }
                    } else if (endDate!!.isMidnight()) {
                        return Format.from + " " + start
                    } else if (start != end) {
                        return start + "-" + end
                    } else {
                        return start
                    }
                }

                return if (!startDate!!.isMidnight()) {
                    Format.from + " " + start
                } else {
                    Format.wholeDay
                }
            } else if (end != null) {
                return if (endDate!!.isMidnight()) {
                    Format.wholeDay
                } else {
                    Format.to + " " + end
                }
            }

            return ""
        }

        /**
         * Expects exactly three ranges, read as first, middle (index 1) and last; any other size,
         * or any null bound, gives false.
         */
        fun isContinuous(dates: List<cz.jalmevel.cityguide.preparator.Date>): Boolean {
            if (dates.size != 3) return false

            val start1 = dates.first().startDate
            val end1 = dates.first().endDate
            val start2 = dates.last().startDate
            val end2 = dates.last().endDate
            val start3 = dates[1].startDate
            val end3 = dates[1].endDate

            if (start1 == null || end1 == null || start2 == null || end2 == null ||
                    start3 == null || end3 == null) return false

            // aspon jedna z vnitrnich hranic intervalu musi byt v pulnoci
            if (end1.isMidnight() || start3.isMidnight() || end3.isMidnight() || start2.isMidnight()) {
                val start1plus1 = addXdays(start1, 1)
                val end2minus1 = addXdays(end2, -1)

                return (start3.isSameDayAs(start1plus1) && end3.isSameDayAs(end2minus1))
            } else {
                return false
            }
        }

        /**
         * Does not check continuity itself; it returns the first range's start and the last
         * range's end, or null if the size is not three or either bound is missing.
         */
        fun compressedContinuous(dates: List<cz.jalmevel.cityguide.preparator.Date>): List<java.util.Date>? {
            if (dates.size != 3) return null

            val result: MutableList<java.util.Date> = mutableListOf()

            val start = dates.first().startDate
            val end = dates.last().endDate

            if (start == null || end == null) return null

            result.add(start)
            result.add(end)

            return result
        }

        /**
         * Je zadane datum ve stejny den jako compareDate posunute o addDays dni
         *
         * @return true pokud ano
         */
        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun isDayAfter(date: Date, addDays: Int, compareDate: Date = Date()): Boolean {
            // Day and year are read before the shared calendar is moved to compareDate.
            calendar.time = date

            val dayOfYear = calendar.get(Calendar.DAY_OF_YEAR)
            val year = calendar.get(Calendar.YEAR)

            calendar.time = compareDate
            calendar.add(Calendar.DATE, addDays)

            val dayOfYear2 = calendar.get(Calendar.DAY_OF_YEAR)
            val year2 = calendar.get(Calendar.YEAR)

            // Comparing day of year together with year handles year ends: day 365 of one year plus
            // one day matches day 1 of the next year only when the years also agree.
            return dayOfYear == dayOfYear2 && year == year2
        }

        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun addXdays(date: Date, addDays: Int): Date {
            calendar.time = date
            calendar.add(Calendar.DATE, addDays)

            // Calendar.getTime returns a new Date, so the shared calendar can be reused
            // afterwards.
            return calendar.time
        }

        /**
         * Je datum v pulnoci (nebo 00:00 nebo 23:59)
         */
        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun isStartOrEndOfDay(date: Date): Boolean {
            calendar.time = date
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)

            // Seconds are ignored, so any time within the minutes 00:00 or 23:59 matches.
            return (hour == 0 && minute == 0) || (hour == 23 && minute == 59)
        }

        @Deprecated(message = "Pouzivej DateUtils z et-kutils")
        fun getStartOfDay(date: Date): Date {
            calendar.time = date
            // Truncates to 00:00:00.000 in the shared calendar's time zone.
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)

            return calendar.time
        }
    }
}
