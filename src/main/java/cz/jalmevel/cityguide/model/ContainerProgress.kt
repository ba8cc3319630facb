/*
 * Holds a container's emptying schedule from JSON and computes the days remaining until the next
 * emptying.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.addXdays
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toString
import java.io.Serializable
import java.util.Date
import java.util.concurrent.TimeUnit

data class ContainerProgress (
    @Json(name = "start_date") val startDateStr: String?,
    @Json(name = "period") val period: String?
) : Serializable {

    /**
     * Adds the remaining days to today and formats the result as a date.
     */
    fun getNextEmptingDateString() = "vyprazdnění: ${Date().addXdays(getDaysToNextEmpting())?.toString(FormatterUtils.FMT_DD_MM_YYYY)}"

    fun getDaysToNextEmpting(): Int {
        val period: Int? = period?.toInt()
        val startDate = startDateStr?.toDate(FormatterUtils.FMT_DD_MM_YYYY)
        if(startDate != null && period != null) {
            val daysFromStart = Date().time - startDate.time
            // Whole elapsed days modulo period, kept non-negative; start 10 days ago, period 7
            // gives 3, returning 4; start 2 days ahead gives 5, returning 2.
            val daysMod = (Math.floorDiv(daysFromStart, TimeUnit.DAYS.toMillis(1)).toInt() % period + period) % period

            // An emptying day gives daysMod 0, so this returns period, not 0.
            return period - daysMod
        }
        // A missing date or period gives 0.
        return 0
    }
}
