/*
 * Adds String and Date extension functions that delegate to FormatterUtils. The parsing function
 * turns failures into null.
 */
@file:JvmName("FormatterutilsKt")

package cz.jalmevel.et_kutils

import java.util.Date
import java.util.Locale

/*
*
*
* rozšíření stringu
* */
fun String?.toDate(pattern: String, forceLocal: Locale = Locale.getDefault()): Date? {
        // Any exception is swallowed, so bad input and null input both return null.
        try {
            return FormatterUtils.stringToDate(this, pattern, forceLocal)
        } catch (e: Exception) {
        }
    return null
}


/**
 * A null receiver gives an empty string.
 */
fun Date?.toString(pattern: String, forceLocal: Locale = Locale.getDefault()): String {
    return FormatterUtils.dateToString(this, pattern, forceLocal)
}
