/*
 * Holds shared date patterns and converts dates and currency amounts to text and back.
 * dateToString and stringToDate share one map of formatters, each built on first use of a pattern
 * and locale and then stored. amountToString keeps a second map of currency formatters. A null
 * input gives an empty string, or null when parsing.
 */
package cz.jalmevel.et_kutils

import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.HashMap
import java.util.Locale

/***
 *
 * Utility na formátování datumu a čísel
 *
 * **/
object FormatterUtils {

    /**
     * In these patterns EEE is the short weekday name, EEEE the full one, MMM the short month name
     * and MMMM the full one. Their text follows the locale passed in.
     */
    val FMT_DAY_SHORT_NAME = "EEE"
    val FMT_DAY_FULL_NAME = "EEEE"
    val FMT_MONTH_FULL_NAME = "MMMM"

    val FMT_DD_MM_YYYY = "dd.MM.yyyy"
    val FMT_DD_MMM_YYYY = "dd. MMM. yyyy"
    val FMT_D_MMM_YYYY = "d. MMM. yyyy"
    val FMT_D_MMM = "d. MMM."
    /**
     * Built from FMT_DD_MM_YYYY by a string template, as are FMT_DFN_DD_MM_YYYY and
     * FMT_DD_MM_YYYY_HH_MM_SS, so editing that pattern changes all three.
     */
    val FMT_DSN_DD_MM_YYYY = "EE $FMT_DD_MM_YYYY"
    val FMT_DFN_DD_MM_YYYY = "EEEE $FMT_DD_MM_YYYY"
    val FMT_DFN_DD_MMMM_YYYY = "EEEE dd.MMMM yyyy"
    val FMT_DD_MMMM_YYYY = "dd.MMMM yyyy"
    val FMT_DD_MMMM = "dd.MMMM"
    val FMT_D_MMMM = "d.MMMM"
    val FMT_HH_MM_SS = "HH:mm:ss"
    val FMT_HH_MM = "HH:mm"
    /**
     * H has no padding, so nine past five in the morning gives 5:09 here but 05:09 with FMT_HH_MM.
     */
    val FMT_H_MM = "H:mm"
    val FMT_EEEE_D_MMMM_YYYY_HH_MM = "EEEE d. MMMM yyyy HH:mm"
    val FMT_EEEE_DD_MMMM_YYYY_HH_MM = "EEEE dd. MMMM yyyy HH:mm"
    val FMT_EEEE_DD_MMMM_YYYY_H_MM =
        "EEEE dd. MMMM yyyy H:mm"
    val FMT_EEEE_DD_MMMM_YYYY_PIPE_H_MM =
        "EEEE dd. MMMM yyyy | H:mm"
    val FMT_EEEE_DD_MMMM_PIPE_H_MM =
        "EEEE dd. MMMM | H:mm"
    val FMT_EEEE_DD_MMMM_YYYY = "EEEE dd. MMMM yyyy"
    val FMT_EEEE_D_MMMM_YYYY = "EEEE d. MMMM yyyy"

    val FMT_EEEE_D_MMMM_YYYY_PIPE_H_MM = "EEEE d. MMMM yyyy | H:mm"

    val FMT_EEEE_D_MMM_YYYY = "EEEE d. MMM yyyy"
    val FMT_EEEE_D_MMM_YYYY_PIPE_H_MM = "EEEE d. MMM yyyy | H:mm"


    val FMT_EEEE_D_MMM = "EEEE d. MMM"
    val FMT_EEEE_D_MMM_PIPE_H_MM = "EEEE d. MMM | H:mm"

    val FMT_EEEE_D_MMMM_PIPE_H_MM = "EEEE d. MMMM | H:mm"

    val FMT_EEEE_DD_MMMM = "EEEE dd. MMMM"
    val FMT_EEEE_D_MMMM = "EEEE d. MMMM"
    val FMT_D_MMM_PIPE_H_MM = "d. MMM. | H:mm"
    val FMT_D_MMM_YYYY_PIPE_H_MM = "d. MMM. yyyy | H:mm"
    val FMT_DD_MMM_YYYY_HH_MM = "dd. MMM. yyyy HH:mm"

    val FMT_DD_MM_YYYY_HH_MM_SS = "$FMT_DD_MM_YYYY $FMT_HH_MM_SS"
    val FMT_D_M_YYYY_HH_MM_SS = "d.M.yyyy HH:mm:ss"

    val FMT_EEEE_D_M_YYYY_HH_MM = "EEEE d.M.yyyy HH:mm"

    val FMT_EEEE_HH_MM = "EEEE HH:mm"
    val FMT_D_M_YYYY_HH_MM = "d.M.yyyy HH:mm"

    val FMT_YYYY_MM_DD = "yyyy-MM-dd"
    /**
     * Pads the day but not the month, so 5 March 2021 gives 05.3.2021.
     */
    val FMT_DD_M_YYYY = "dd.M.yyyy"
    val FMT_D_M_YYYY = "d. M. yyyy"
    val FMT_D_M_YYYY_NO_SPACE = "d.M.yyyy"

    /**
     * Same pattern as FMT_YYYY_MM_DD.
     */
    val FMT_YYYY_MM_DD_ESHOP = "yyyy-MM-dd"
    val FMT_EEEE_D_M_YYYY = "EEEE d. M. yyyy"

    // 2020-12-22 16:32:02.964+0100
    val ZULU_TIME_FORMAT = "${FMT_YYYY_MM_DD} $FMT_HH_MM_SS.SSSZ"


    /**
     * Created lazily and filled by both date functions. Each entry is stored under the pattern
     * followed by the locale's string form.
     */
    val formaterHm: HashMap<String, SimpleDateFormat> by lazy { HashMap() }
    /**
     * Builds a new SimpleDateFormat only when no entry is found, then stores and uses it.
     */
    fun dateToString(date: Date?, pattern: String, forceLocal: Locale = Locale.getDefault()): String =
        date?.let {
            if (formaterHm.containsKey(pattern + forceLocal.language))
                formaterHm[pattern + forceLocal]?.format(it)
            else {
                val f = SimpleDateFormat(pattern, forceLocal)
                formaterHm[pattern + forceLocal] = f
                f.format(it)
            }
        } ?: ""


    /**
     * Declared for Java callers, since a string that does not match the pattern makes parse throw.
     * The formatter is lenient by default, so with dd.MM.yyyy the text 32.01.2020 rolls over to 1
     * February 2020.
     */
    @Throws(ParseException::class)
    fun stringToDate(dateStr: String?, pattern: String, forceLocal: Locale = Locale.getDefault()): Date? = dateStr?.let {
        if (formaterHm.containsKey(pattern + forceLocal.language))
            formaterHm[pattern + forceLocal]?.parse(dateStr)
        else {
            val f = SimpleDateFormat(pattern, forceLocal)
            formaterHm[pattern + forceLocal] = f
            f.parse(dateStr)
        }
    }

    /**
     * The key joins the code and digit count, for example CZK2.
     */
    val formaterNumberHm: HashMap<String, NumberFormat> by lazy { HashMap() }
    fun amountToString(amount: Double?, currencyCode: String = "CZK", digits: Int = 2): String =
        amount?.let {
            if (formaterNumberHm.containsKey(currencyCode + digits))
                formaterNumberHm[currencyCode + digits]?.format(it)
            else {
                // Takes the JVM default locale at creation, so a cached formatter keeps that
                // locale's separators and symbol placement.
                val f: NumberFormat = NumberFormat.getCurrencyInstance()
                f.maximumFractionDigits = digits
                // An unknown ISO 4217 code throws IllegalArgumentException here, before anything
                // is cached.
                f.currency = Currency.getInstance(currencyCode)
                formaterNumberHm[currencyCode + digits] = f
                f.format(it)
            }
        } ?: ""

}
