/*
 * Replaces placeholder tokens in an item's subtitle with formatted values, with one `subtitle`
 * overload for each of three item types. Each overload trims the subtitle and returns "" when it
 * is null or blank. Only the `ItemFull` overload fills the `dates` and `publishState` tokens. All
 * three fill `releaseDate`, and the `distance` token is left in the text as is.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.DateConverter.DateFormat

class TextMaker {

    companion object {

        /**
         * The escaped dollar keeps these as literal tokens like "${dates}" rather than string
         * templates.
         */
        const private val dates           = "\${dates}"
        const private val releaseDate     = "\${releaseDate}"
        const private val distance        = "\${distance}"
        const private val publishState     = "\${publishState}"

        fun subtitle(item: ItemFull?): String {
            var s = item?.subtitle?.trim()
            // The explicit `item == null` check lets the compiler smart-cast `item` to non-null
            // for the rest of the method.
            if (s.isNullOrBlank() || item == null) return ""
            if (s.contains(dates)) {
                val datesSorted = item.dates.sortedBy { it.startDate }
                val compressed = DateConverter.compressedContinuous(datesSorted)
                // A continuous, compressible date set becomes one long range from the first to the
                // last compressed entry. Any other set uses the relevant dates' earliest start and
                // latest end in the short format.
                s = if (DateConverter.isContinuous(datesSorted) && compressed != null) {
                    s.replace(dates, DateConverter.string(
                        compressed.firstOrNull(),
                        compressed.lastOrNull(),
                        DateFormat.longWithTimeContinuous
                    ))
                } else {
                    val relevantDate = ItemUtils.getRelevantDates(item.dates)?.sortedBy { it.startDate }
                    s.replace(dates, DateConverter.string(relevantDate?.firstOrNull()?.startDate, relevantDate?.lastOrNull()?.endDate,
                                                          DateFormat.shortWithTime))
                }
            }

            if (s.contains(releaseDate)) s = s.replace(releaseDate, DateConverter.string(item.releaseDate, null, DateFormat.releaseDate))
            // The token is kept unreplaced, so it stays visible in the returned text.
            if (s.contains(distance)) {
                // vzdálenost se nedoplňuje
            }
            if (s.contains(publishState)) {
                s = s.replace(Companion.publishState, EditorItem.getPublishStateString(item.originaEditorItem))
            }
            return s
        }

        fun subtitle(item: Item?): String {
            val s = item?.subtitle?.trim()
            if (s.isNullOrBlank()) return ""
            if (s.contains(releaseDate)) {
                // The method returns right after this replacement, so no later token check runs on
                // this path.
                return s.replace(releaseDate, DateConverter.string(item?.releaseDate, null, DateFormat.releaseDate))
            }
            if (s.contains(distance)) {
                // vzdálenost se nedoplňuje
            }
            return s
        }

        fun subtitle(item: MPItem?): String {
            val s = item?.subtitle?.trim()
            if (s.isNullOrBlank()) return ""
            if (s.contains(releaseDate)) {
                return s.replace(releaseDate, DateConverter.string(item?.releaseDate, null, DateFormat.releaseDate))
            }
            if (s.contains(distance)) {
                // vzdálenost se nedoplňuje
            }
            return s
        }
    }

}
