/*
 * Converts strings to Long. In strict mode each parsed value is also put into a history shared by
 * all instances. getLastConverted turns that history into a localized text.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import cz.jalmevel.et_importer.R
import cz.jalmevel.et_kutils.getAppContext

import timber.log.Timber

/**
 * Rozšířená implementace převodovníku pro hodnotu Long
 */
class LongConverter(
    val strict : Boolean = false // Pokud je true, dojde k vyhození chyby v případě chybného zápisu hodnoty
) : TypeConverter<Long> {

    override fun write(value: Long?): String? = value?.toString()

    @Throws(Exception::class)
    override fun read(value: String?): Long? {
        var output : Long? = null
        if (!value.isNullOrEmpty()) {
            try {
                output = value.toLong()
            } catch (e: NumberFormatException) {
                if (strict) throw kotlin.Exception("Neplatný datový typ pro hodnotu: ${e.message?.split("input string: ")?.lastOrNull()} (nejedná se o Long)") else Timber.e(e)
            }catch (e: Exception){
                if (strict) throw e else Timber.e(e)
            }
            // Strict mode records only values that parsed, because add ignores null.
            if (strict) add(output)
        }
        return output
    }

    /**
     * The history lives in the companion, so every converter adds to the same list, newest first.
     */
    companion object {
        // Naposledy převedené hodnoty (nejnovější na začátku)
        private val lastConvertedLongs = mutableListOf<Long>()

        private fun add(long: Long?){
            long?.apply {
                // Once the list holds 11 entries, the oldest at index 10 is removed before the new
                // value is put at the front, so it never holds more than 11.
                if (lastConvertedLongs.size > 10) lastConvertedLongs.removeAt(10)
                lastConvertedLongs.add(0,this)
            }
        }

        /**
         * The result is a localized heading followed by one value per line, or a localized "none"
         * text when nothing has been recorded.
         */
        fun getLastConverted(): String = if (lastConvertedLongs.isNotEmpty()) {
            "${getAppContext().getString(R.string.last_converted_long_IM)}:\n${lastConvertedLongs.joinToString("\n")}"
        }else{
            getAppContext().getString(R.string.no_converted_long_IM)
        }
    }
}
