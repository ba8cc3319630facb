/*
 * Exposes the DateUtils checks as extension functions on Date; each passes its receiver as the
 * date argument and forwards the other arguments unchanged. The JvmName annotation makes Java see
 * them as static methods of a class named DateUtilsKt that take the Date as their first parameter.
 */
@file:JvmName("DateUtilsKt")

package cz.jalmevel.et_kutils

import java.util.Date

/**
 * addDays shifts the receiver, not compareDate, so d.isSameDay(addDays = 1) asks whether d plus
 * one day falls on today.
 */
fun Date.isSameDay(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isSame(this, compareDate, addDays)
}

fun Date.isAfter(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isAfter(this, compareDate, addDays)
}

fun Date.isSameOrAfter(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isSameOrAfter(this, compareDate, addDays)
}

fun Date.isBefore(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isBefore(this, compareDate, addDays)
}

fun Date.isSameOrBefore(compareDate: Date = Date(), addDays: Int = 0): Boolean {
    return DateUtils.isSameOrBefore(this, compareDate, addDays)
}

fun Date.isTommorow(): Boolean {
    return DateUtils.isTommorow(this)
}

fun Date.addXdays(addDays: Int): Date {
    return DateUtils.addXdays(this, addDays)
}

fun Date.isStartOrEndOfDay(): Boolean {
    return DateUtils.isStartOrEndOfDay(this)
}

fun Date.getStartOfDay(): Date {
    return DateUtils.getStartOfDay(this)
}
