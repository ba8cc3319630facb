/*
 * Turns waste yard opening-hour records into titled sections of rows, using Czech day and month
 * names. Disabled records are dropped, and the rest are grouped and sorted by validity period.
 * Each group becomes seven daily strings, and runs of adjacent days with equal strings merge into
 * one row.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.WasteOpeningHour
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.GregorianCalendar
import java.util.Locale

internal object WasteOpeningHours {

    private val locale = Locale("cs", "CZ")

    data class Row(val day: String, val time: String)

    data class Section(val title: String, val rows: List<Row>)

    fun sections(
        hours: List<WasteOpeningHour>,
        closedText: String,
        defaultTitle: String,
    ): List<Section> {
        // Worked mapping: day 0 reads index (1 % 7) + 1 = 2, Monday, and day 6 reads (7 % 7) + 1 =
        // 1, Sunday.
        val shortDays = DateFormatSymbols(locale).shortWeekdays
        // shortWeekdays is indexed from Calendar.SUNDAY (1); index 0 here means Monday
        val weekdays = (0..6).map { day ->
            shortDays[(day + 1) % 7 + 1].trimEnd('.').replaceFirstChar { it.titlecase(locale) }
        }

        // A null enabled counts as enabled, and null period fields sort as 0, so an undated group
        // comes first.
        return hours.filter { it.enabled != false }
            .groupBy { listOf(it.validFromMonth, it.validFromDay, it.validToMonth, it.validToDay) }
            .entries
            .sortedWith(
                compareBy<Map.Entry<List<Int?>, List<WasteOpeningHour>>>(
                    { it.key[0] ?: 0 },
                    { it.key[1] ?: 0 },
                    { it.key[2] ?: 0 },
                    { it.key[3] ?: 0 },
                )
            )
            .map { (_, entries) ->
                val byDay = (0..6).map { day ->
                    entries.filter { it.dayOfWeek == day }
                        .mapNotNull {
                            // Only records with both times valid contribute, so "8:5" to "16:00"
                            // gives 08:05–16:00. Spans are deduplicated and sorted as text, and a
                            // dayOfWeek outside 0..6 is never shown.
                            val from = time(it.timeFrom)
                            val to = time(it.timeTo)
                            if (from != null && to != null) "$from–$to" else null
                        }
                        .distinct()
                        .sorted()
                        .joinToString(", ")
                        .ifEmpty { closedText }
                }

                // Merge consecutive days with identical hours into one row
                val rows = mutableListOf<Row>()
                // Example: if days 0–4 are equal and days 5–6 are equal, this gives two rows, 0–4
                // and 5–6. Sunday never wraps to Monday.
                var day = 0
                while (day < 7) {
                    var next = day
                    while (next < 6 && byDay[next + 1] == byDay[day]) next++
                    val label = if (day == next) weekdays[day] else "${weekdays[day]}–${weekdays[next]}"
                    rows += Row(label, byDay[day])
                    day = next + 1
                }

                Section(
                    title = periodTitle(entries, defaultTitle),
                    rows = rows,
                )
            }
    }

    private fun time(raw: String?): String? {
        // Text after the minute part is ignored, so "7:30:00" gives 07:30.
        val parts = raw?.trim()?.split(":") ?: return null
        val hour = parts.getOrNull(0)?.toIntOrNull()
        val minute = parts.getOrNull(1)?.toIntOrNull()
        return if (
            hour != null &&
            minute != null &&
            hour in 0..23 &&
            minute in 0..59
        ) {
            "${hour.toString().padStart(2, '0')}:${minute.toString().padStart(2, '0')}"
        } else {
            null
        }
    }

    private fun periodTitle(entries: List<WasteOpeningHour>, defaultTitle: String): String {
        // Every entry in a group shares these four fields, because they form the group key. The
        // days are only range-checked, and the end month stays lowercase.
        val first = entries.first()
        val fromMonth = first.validFromMonth
        val toMonth = first.validToMonth
        val fromDay = first.validFromDay
        val toDay = first.validToDay

        if (
            fromMonth != null &&
            toMonth != null &&
            fromMonth in 1..12 &&
            toMonth in 1..12 &&
            fromDay != null &&
            toDay != null &&
            fromDay in 1..31 &&
            toDay in 1..31
        ) {
            val start = monthName(fromMonth).replaceFirstChar { it.titlecase(locale) }
            return if (fromMonth == toMonth) {
                start
            } else {
                "$start – ${monthName(toMonth)}"
            }
        }

        return entries.firstOrNull { !it.name.isNullOrBlank() }
            ?.name
            ?.trim()
            ?: defaultTitle
    }

    private fun monthName(month: Int): String =
        SimpleDateFormat("LLLL", locale).format(GregorianCalendar(2000, month - 1, 1).time)
}
