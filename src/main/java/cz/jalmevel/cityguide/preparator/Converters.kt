/*
 * Supplies Room type converters that store richer field types in single columns: string lists as
 * one delimited string, Date as epoch milliseconds, StringPath as its value, and the
 * ticket-related classes as JSON. All JSON methods share the moshi instance and follow one shape:
 * return null for null input, get a Moshi adapter for the type (a parameterized List type for list
 * fields, the plain class otherwise), then call toJson or fromJson.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.TypeConverter

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.jalmevel.et_importer.data.type.StringPath

import cz.jalmevel.et_kutils.tickets.Assignee
import cz.jalmevel.et_kutils.tickets.DateRange
import cz.jalmevel.et_kutils.tickets.MobileUser
import cz.jalmevel.et_kutils.tickets.Question
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketComment
import cz.jalmevel.et_kutils.tickets.TicketCreator
import cz.jalmevel.et_kutils.tickets.Watcher

import java.lang.reflect.Type
import java.util.Date

class Converters {
    /**
     * The Date adapter is added before KotlinJsonAdapterFactory, so Moshi picks it for Date fields
     * inside the ticket classes, and nullSafe lets JSON null map to a null Date; the reflective
     * factory handles the Kotlin classes themselves.
     */
    var moshi: Moshi = Moshi.Builder()
        .add(Date::class.java, MyDateAdapter().nullSafe())
        .add(KotlinJsonAdapterFactory())
        .build()
    /**
     * Separator for list columns; an item that itself contains it is split into several items when
     * read back.
     */
    val DELIMITER = "¡"

    /**
     * Null, empty or blank text yields an empty list, never null; for example "a" + DELIMITER +
     * "b" gives [a, b], while "" and " " both give [].
     */
    @TypeConverter
    fun stringToStringList(data: String?): List<String> {
        return if (data.isNullOrBlank()) emptyList()
        else data.split(DELIMITER).toList()
    }

    /**
     * A null list is stored as "" and so reads back as an empty list rather than null; a one-item
     * list holding a blank string also reads back empty.
     */
    @TypeConverter
    fun stringListToString(list: List<String>?): String {
        return list?.joinToString(DELIMITER) ?: ""
    }

    /**
     * Treats the Long as milliseconds since the epoch, the unit dateToTimestamp writes; for
     * example 1000 becomes one second past the epoch.
     */
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        if (value == null) {
            return null;
        }
        return Date(value);
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time ?: null;
    }

    /**
     * Wraps and unwraps the raw string; null passes through in both directions.
     */
    @TypeConverter
    fun stringToStringPath(value: String?): StringPath? {
        return value?.let { StringPath(it) }
    }

    @TypeConverter
    fun stringPathToString(path: StringPath?): String? {
        return path?.value
    }

    @TypeConverter
    fun ticketCommentsToJson(tickets: List<TicketComment>?): String? {
        if (tickets == null) {
            return null
        }
        // MutableList::class.java is java.util.List, so this asks Moshi for a List<TicketComment>
        // adapter, which writes a JSON array of comment objects.
        val type: Type = Types.newParameterizedType(
            MutableList::class.java,
            TicketComment::class.java
        )
        val adapter: JsonAdapter<List<TicketComment>>? = moshi?.adapter(type)
        return adapter?.toJson(tickets)
    }

    /**
     * Malformed JSON makes Moshi throw instead of returning null.
     */
    @TypeConverter
    fun ticketCommentsFromJson(str: String?): List<TicketComment>? {
        if (str == null) {
            return null
        }
        val type: Type = Types.newParameterizedType(
            MutableList::class.java,
            TicketComment::class.java
        )
        val adapter: JsonAdapter<List<TicketComment>>? = moshi?.adapter(type)
        return adapter?.fromJson(str)
    }

    /**
     * Same List-of-class scheme as the comment converters, here for Question items.
     */
    @TypeConverter
    fun questionCommentsToJson(tickets: List<Question>?): String? {
        if (tickets == null) {
            return null
        }
        val type: Type = Types.newParameterizedType(
            MutableList::class.java,
            Question::class.java
        )
        val adapter: JsonAdapter<List<Question>>? = moshi?.adapter(type)
        return adapter?.toJson(tickets)
    }

    @TypeConverter
    fun questionCommentsFromJson(str: String?): List<Question>? {
        if (str == null) {
            return null
        }
        val type: Type = Types.newParameterizedType(
            MutableList::class.java,
            Question::class.java
        )
        val adapter: JsonAdapter<List<Question>>? = moshi?.adapter(type)
        return adapter?.fromJson(str)
    }

    @TypeConverter
    fun dateRangeToJson(daterange: DateRange?): String? {
        if (daterange == null) {
            return null
        }
        // DateRange is a single object, so the plain class serves as the Type, with no List
        // wrapping.
        val type: Type = (
            DateRange::class.java
        )
        val adapter: JsonAdapter<DateRange?>? = moshi?.adapter(type)
        return adapter?.toJson(daterange)
    }

    @TypeConverter
    fun dateRangeFromJson(str: String?): DateRange? {
        if (str== null) {
            return null
        }
        val type: Type = (
            DateRange::class.java
        )
        val adapter: JsonAdapter<DateRange?>? = moshi?.adapter(type)
        return adapter?.fromJson(str)
    }

    @TypeConverter
    fun ticketCategoryToJson(category: TicketCategory?): String? {
        if (category == null) {
            return null
        }
        // Single-object converters pass the class straight to moshi.adapter; null input still
        // returns null before any adapter is built.
        val adapter: JsonAdapter<TicketCategory>? = moshi?.adapter(TicketCategory::class.java)
        return adapter?.toJson(category)
    }

    @TypeConverter
    fun ticketCategoryFromJson(str: String?): TicketCategory? {
        if (str == null) {
            return null
        }
        val adapter: JsonAdapter<TicketCategory>? = moshi?.adapter(TicketCategory::class.java)
        return adapter?.fromJson(str)
    }

    @TypeConverter
    fun mobileUserToJson(user: MobileUser?): String? {
        if (user == null) {
            return null
        }
        val adapter: JsonAdapter<MobileUser>? = moshi?.adapter(MobileUser::class.java)
        return adapter?.toJson(user)
    }

    @TypeConverter
    fun mobileUserFromJson(str: String?): MobileUser? {
        if (str == null) {
            return null
        }
        val adapter: JsonAdapter<MobileUser>? = moshi?.adapter(MobileUser::class.java)
        return adapter?.fromJson(str)
    }

    @TypeConverter
    fun ticketCreatorToJson(creator: TicketCreator?): String? {
        if (creator == null) {
            return null
        }
        val adapter: JsonAdapter<TicketCreator>? = moshi?.adapter(TicketCreator::class.java)
        return adapter?.toJson(creator)
    }

    @TypeConverter
    fun ticketCreatorFromJson(str: String?): TicketCreator? {
        if (str == null) {
            return null
        }
        val adapter: JsonAdapter<TicketCreator>? = moshi?.adapter(TicketCreator::class.java)
        return adapter?.fromJson(str)
    }

    @TypeConverter
    fun assigneeToJson(assignee: Assignee?): String? {
        if (assignee == null) {
            return null
        }
        val adapter: JsonAdapter<Assignee>? = moshi?.adapter(Assignee::class.java)
        return adapter?.toJson(assignee)
    }

    @TypeConverter
    fun assigneeFromJson(str: String?): Assignee? {
        if (str == null) {
            return null
        }
        val adapter: JsonAdapter<Assignee>? = moshi?.adapter(Assignee::class.java)
        return adapter?.fromJson(str)
    }

    @TypeConverter
    fun watchersToJson(watchers: List<Watcher>?): String? {
        if (watchers == null) {
            return null
        }
        // Watchers are stored as a JSON array, built from the same parameterized List type on both
        // sides.
        val type: Type = Types.newParameterizedType(
            MutableList::class.java,
            Watcher::class.java
        )
        val adapter: JsonAdapter<List<Watcher>>? = moshi?.adapter(type)
        return adapter?.toJson(watchers)
    }

    @TypeConverter
    fun watchersFromJson(str: String?): List<Watcher>? {
        if (str == null) {
            return null
        }
        // Must match the type used in watchersToJson so the stored array reads back as
        // List<Watcher>.
        val type: Type = Types.newParameterizedType(
            MutableList::class.java,
            Watcher::class.java
        )
        val adapter: JsonAdapter<List<Watcher>>? = moshi?.adapter(type)
        return adapter?.fromJson(str)
    }
}
