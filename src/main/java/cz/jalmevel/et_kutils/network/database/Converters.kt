/*
 * Converts string lists, string sets and date lists to single delimiter-joined strings and back,
 * and dates to epoch-millisecond longs.
 */
package cz.jalmevel.et_kutils.network.database

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.Date

class Converters {
    var moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /**
     * Any item that contains this character is split into several items when read back.
     */
    val DELIMITER = "¡"

    fun stringToStringList(data: String?): List<String> {
        // Null or blank input reads as an empty list, so an empty list round-trips through an
        // empty string.
        return if (data.isNullOrBlank()) emptyList() else data.split(DELIMITER).toList()
    }

    fun stringListToString(someObjects: List<String>?): String {
        return someObjects?.joinToString(DELIMITER) ?: ""
    }

    fun toStringSet(data: String?): Set<String> {
        return if (data.isNullOrBlank()) emptySet() else data.split(DELIMITER).toSet()
    }

    fun fromStringSet(someObjects: Set<String>?): String {
        return someObjects?.toList()?.joinToString(DELIMITER) ?: ""
    }

    fun toDateList(data: String?): List<Date> {
        // Each piece must parse as a Long, or toLong throws NumberFormatException; for example
        // "0¡1000" gives two dates.
        return if (data.isNullOrBlank()) emptyList() else data.split(DELIMITER).map { Date(it.toLong()) }
    }

    fun fromDateList(someObjects: List<Date>?): String {
        return someObjects?.map { it.time.toString() }?.joinToString(DELIMITER) ?: ""
    }

    fun fromTimestamp(value: Long?): Date? = value?.let(::Date)

    fun dateToTimestamp(date: Date?): Long? = date?.time

}
