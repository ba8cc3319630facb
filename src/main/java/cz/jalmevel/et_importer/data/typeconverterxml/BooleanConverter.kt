package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import timber.log.Timber

/**
 * Rozšířená implementace převodovníku pro hodnotu Boolean
 */
class BooleanConverter(
    val strict : Boolean = false // Pokud je true, dojde k vyhození chyby v případě chybného zápisu hodnoty
) : TypeConverter<Boolean> {

    override fun write(value: Boolean?): String? = value?.toString()

    @Throws(Exception::class)
    override fun read(value: String?): Boolean? {
        var output : Boolean? = null
        // Null or empty text reads as null. Any other text reads as true only for "true" in any
        // letter case, and as false otherwise.
        if (!value.isNullOrEmpty())
            try {
                output = value.toBoolean()
            } catch (e: NumberFormatException) {
                if (strict) throw kotlin.Exception("Neplatný datový typ pro hodnotu: ${e.message?.split("input string: ")?.lastOrNull()} (nejedná se o Boolean)") else Timber.e(e)
            }catch (e: Exception){
                if (strict) throw e else Timber.e(e)
            }
        return output
    }
}
