/*
 * Converts between dates written as day.month.year hours:minutes:seconds and Date values, reading
 * and writing in the Prague time zone.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

import timber.log.Timber

/**
 * Typový převodník pro datový typ Date (Kotlin)
 */
class DateTypeConverter(
    val strict : Boolean = false //Pokud je true, dojde k vyhození chyby v případě chybného zápisu data
) : TypeConverter<Date> {
    /**
     * The formatter is built on first use and then shared by read and write.
     */
    private val df by lazy { SimpleDateFormat("dd.MM.yyyy HH:mm:ss").apply {
        println("XXXX timezone: ${TimeZone.getTimeZone("Europe/Prague")}")
        timeZone = TimeZone.getTimeZone("Europe/Prague")
    } }


    /**
     * Only a blank string yields null.
     */
    override fun read(value: String?): Date? =
        if (value?.isBlank() == true) {
            null
        }else{
            try {
                df.parse(value)
            } catch (e: Exception){
                // In non-strict mode an unparseable value is logged and replaced by the current
                // time.
                if (strict) throw  Exception(e.message +" Podporovaný formát je dd.MM.yyyy HH:mm:ss") else Timber.e(e)
                Date()
            }
        }

    override fun write(value: Date?) : String {
        return df.format(value)
    }

}
