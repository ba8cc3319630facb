package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import timber.log.Timber

/**
 * Rozšířená implementace převodovníku pro hodnotu Int
 */
class IntConverter(
    val strict : Boolean = false // Pokud je true, dojde k vyhození chyby v případě chybného zápisu hodnoty
) : TypeConverter<Int> {

    override fun write(value: Int?): String? = value?.toString()

    @Throws(Exception::class)
    override fun read(value: String?): Int? {
        var output : Int? = null
        if (!value.isNullOrEmpty())
            try {
                // Text outside the Int range, e.g. "2147483648", fails like any other invalid
                // text.
                output = value.toInt()
            } catch (e: NumberFormatException) {
                if (strict) throw kotlin.Exception("Neplatný datový typ pro hodnotu: ${e.message?.split("input string: ")?.lastOrNull()} (nejedná se o Int)") else Timber.e(e)
            }catch (e: Exception){
                if (strict) throw e else Timber.e(e)
            }
        return output
    }
}
