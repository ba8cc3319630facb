/*
 * Orders a list of items for display according to a sort-option code: by dates, by soonest
 * upcoming start, by distance from a position, by newest release date, or by sort index, title and
 * guid. An instance is used as a function from list to list. Only the distance branch uses the
 * position and the live data. Some branches drop items, so the result can be shorter than the
 * input.
 */
package cz.jalmevel.cityguide.filters

import android.location.Location
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.DatesComparator
import java.util.Date

internal class ListItemMediatorLiveDataItemSorter(private val sortType: Int?, private val position: Location?, private val liveData: ListItemMediatorLiveData): (List<ItemFull>) -> List<ItemFull> {
    override fun invoke(items: List<ItemFull>): List<ItemFull> {
        return when (sortType) {
            OptionType.DATE_SORT.value -> {
                // partition keeps input order, so undated items follow the sorted dated ones in
                // their original order.
                val (datesList, nullDatesList) = items.partition { it.dates.isNotEmpty() }
                return datesList.sortedWith(DatesComparator) + nullDatesList
            }
            OptionType.DATE_SORT_STRAKONICE.value -> {
                // Items without dates are left out of this branch's result entirely.
                val allWithDates = items.filter { it.dates.isNotEmpty() }
                val sortedByDates = allWithDates.sortedWith(DatesComparator)

                // first upcoming start date of each item
                val firstItemActualDate = mutableMapOf<Long?, Date>()
                // For each item, the earliest start date after now is stored by guid. Items with
                // no future start are skipped, and a repeated guid keeps the last item's date.
                items.forEach { item ->
                    val dates = item.dates.sortedWith(ListItemMediatorLiveDataStartDateComparator())
                    val date = dates.firstOrNull { date -> date.startDate?.after(Date()) == true }?.startDate
                    date?.let { firstItemActualDate[item.guid] = date }
                }
                // Only the ten soonest upcoming items are taken, but firstTen keeps the
                // DatesComparator order rather than the upcoming-date order. secondTen holds the
                // remaining dated items.
                val firstTenDates =
                    firstItemActualDate.toList().sortedWith(ListItemMediatorLiveDataUpcomingDateComparator()).take(10)
                val firstTenGuids = firstTenDates.map { it.first }
                val firstTen = sortedByDates.filter { item -> firstTenGuids.contains(item.guid) }
                val secondTen = (sortedByDates.minus(firstTen))
                return firstTen + secondTen
            }
            OptionType.DISTANCE_SORT.value -> {
                // Distances are recalculated only when a position is known; otherwise the
                // comparator sees the items' existing values.
                position?.let {
                    with(liveData) { items.calculateDistances(it) }
                }
                items.sortedWith(ListItemMediatorLiveDataDistanceComparator())
            }
            OptionType.RELEASE_DATE_SORT.value -> {
                // Items with no release date are dropped, and b is compared before a so the newest
                // comes first.
                items.filter { it.releaseDate != null }
                    .sortedWith(object : Comparator<ItemFull> {
                        override fun compare(a: ItemFull?, b: ItemFull?) =
                            compareValues(b?.releaseDate, a?.releaseDate)
                    })
            }
            else -> items.sortedWith(compareBy(ListItemMediatorLiveDataSortIndexSelector, ListItemMediatorLiveDataTitleSelector, ListItemMediatorLiveDataGuidSelector))
        }
    }
}
