/*
 * Moshi adapter that reads and writes Date values as text in the "dd.MM.yyyy HH:mm:ss" pattern,
 * using the device's default locale.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MpItemDateAdapter : JsonAdapter<Date>() {
    private val dateFormat = SimpleDateFormat(SERVER_FORMAT, Locale.getDefault())

    @FromJson
    override fun fromJson(reader : JsonReader) : Date? {
        return try {
            // SimpleDateFormat is not thread-safe, so the single shared instance is locked while
            // in use.
            synchronized(dateFormat) {
                dateFormat.parse(reader.nextString())
            }
        } catch (e : Exception) {
            // Any read or parse failure becomes a null Date.
            null
        }
    }

    @ToJson
    override fun toJson(writer : JsonWriter, value : Date?) {
        value?.let {
            synchronized(dateFormat) {
                writer.value(dateFormat.format(it))
            }
        }
    }

    companion object {
        const val SERVER_FORMAT = "dd.MM.yyyy HH:mm:ss"
    }
}
