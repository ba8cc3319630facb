/*
 * Adds Date extensions for today, tomorrow, same day, midnight and start of day, each delegating
 * to the DateConverter helpers with the current time as reference.
 */
package cz.jalmevel.cityguide.utils

import java.util.Date

fun Date.isToday(): Boolean {
    return DateConverter.isDayAfter(this, 0, Date())
}

fun Date.isTomorrow(): Boolean {
    return DateConverter.isDayAfter(this, 1, Date())
}

fun Date.isSameDayAs(date: Date): Boolean {
    return DateConverter.isDayAfter(this, 0, date)
}

fun Date.isMidnight(): Boolean {
    return DateConverter.isStartOrEndOfDay(this)
}

fun Date.startOfDay(): Date {
    return DateConverter.getStartOfDay(this)
}
