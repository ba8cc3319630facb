/*
 * Contract for timeline entries: titles, plus start and duration in minutes.
 */
package cz.jalmevel.et_kutils.timeline

interface TimeLineItem {
    fun datesTitle(): MutableSet<String>
    fun title(): String
    fun dateTitle(): String?
    fun startTimeMin(): Int
    fun durationMin(): Int
}
