/*
 * Builds a filtered and sorted view of a section list for LiveData observers. getFiltered
 * registers the source list and each optional filter input on result. Any change reruns
 * combineAll, which copies the sections, narrows them by header guid, filter tree, search text and
 * date range, and passes the outcome to performSort. A change of sort type only re-sorts the list
 * already published. For a distance sort, it also waits once for a position from the shared
 * location LiveData.
 */
package cz.jalmevel.cityguide.filters

import android.location.Location

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.LiveDataRepository
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.cityguide.viewModel.sectionignoreHiddenAndPassed
import cz.jalmevel.et_kutils.normalize

import java.util.Calendar

import org.joda.time.LocalDateTime

class ListItemMediatorLiveData(private val orig: LiveData<List<SectionFull>>, val searchText: LiveData<String?>?, private val dateFrom: LiveData<Calendar>?, private val dateTo: LiveData<Calendar>?, private val limitedHeaderSectionGuids: LiveData<List<Long>>?, private val sortType: LiveData<Int>, private val filterTree: LiveData<FilterTree>? = null) : MediatorLiveData<List<SectionFull>>() {

    /**
     * Receives every filtered and sorted list. getFiltered returns it, and performSort reads it as
     * its default input.
     */
    val result = MediatorLiveData<List<SectionFull>>()

    /**
     * A second call would add the same sources with new observers, which MediatorLiveData rejects
     * with IllegalArgumentException.
     */
    fun getFiltered(): LiveData<List<SectionFull>> {
        result.addSource(orig, { combineAll(orig = orig) })
        if (filterTree != null) {
            result.addSource(filterTree, { combineAll(filterTree = filterTree) })
        }
        if (searchText != null) {
            result.addSource(searchText, { combineAll(searchText = searchText) })
        }
        if (dateFrom != null) {
            result.addSource(dateFrom, { combineAll(dateFrom = dateFrom) })
        }
        if (limitedHeaderSectionGuids != null) {
            result.addSource(limitedHeaderSectionGuids, { combineAll(limitedHeaderSectionGuids = limitedHeaderSectionGuids) })
        }
        if (dateTo != null) {
            result.addSource(dateTo, { combineAll(dateTo = dateTo) })
        }
        // Does not refilter: it reorders whatever value result currently holds.
        result.addSource(sortType, {
            handleObserveLocation(it)
            result.value = performSort(sortType.value)
        })
        return result
    }

    /**
     * Each observer overrides only its own parameter, with the same object the field holds, so
     * every run reads the current values of all inputs and rebuilds from orig.
     */
    private fun combineAll(orig: LiveData<List<SectionFull>> = this.orig,
                           searchText: LiveData<String?>? = this.searchText,
                           dateFrom: LiveData<Calendar>? = this.dateFrom,
                           dateTo: LiveData<Calendar>? = this.dateTo,
                           limitedHeaderSectionGuids: LiveData<List<Long>>? = this.limitedHeaderSectionGuids,
                           sortType: LiveData<Int> = this.sortType,
                           filterTree: LiveData<FilterTree>? = this.filterTree
    ) {
        // Until orig has a value, and until a present filter tree or search text has one too, the
        // output is null; dates and header guids without values do not block.
        val filterAndNotHideSections = if (orig.value == null
                || (filterTree != null && filterTree.value == null)
                || (searchText != null && searchText.value == null)
        ) {
            null
        } else {
            // New section objects and new item lists stop the in-place item filtering below from
            // altering the sections held by orig; the items themselves stay shared.
            val copy = mutableListOf<SectionFull>()
            orig.value?.forEach {
                val sectionPojo = SectionFull().also { s ->
                    s.updateFrom(it)
                    s.guid = it.guid
                    s.controls = it.controls
                    s.items = mutableListOf<ItemFull>().also { list -> list.addAll(it.items) }
                }
                copy.add(sectionPojo)
            }
            var result: List<SectionFull> = copy.sectionignoreHiddenAndPassed()
                    .run {
                        // With a non-empty guid list, only HEADER sections whose guid is listed
                        // remain.
                        if (limitedHeaderSectionGuids == null || limitedHeaderSectionGuids.value.isNullOrEmpty()) {
                            this
                        } else {
                            mutableListOf<SectionFull>()
                                    .also { it.addAll(asSequence().filter { it.type == SectionType.HEADER.value && limitedHeaderSectionGuids.value!!.contains(it.guid) }.toMutableList()) }

                        }
                    }

            if (filterTree != null && filterTree.value != null && !filterTree.value!!.noFiltered()) {
                result = result.procesSectionPojo {
                    it.filter {
                        filterTree.value!!.shouldShowItem(it)
                    }
                }
            }
            if (searchText != null && !searchText.value.isNullOrBlank()) {
                val search = searchText.value?.toLowerCase(LOCALE)?.normalize() ?: ""
                // Both sides are lowercased and normalized; without searchText, an item matches on
                // its title and subtitle joined by a literal dollar sign.
                result = result.procesSectionPojo { list ->
                    list.filter {
                        (it.searchText ?: "${it.title}$${it.subtitle}")
                                .toLowerCase(LOCALE).normalize().contains(search)
                    }
                }
            }
            // Either bound may be missing, and both are inclusive days: with from on day 10 and to
            // on day 12, an item needs an end date on day 10, 11 or 12, at any hour.
            if (dateFrom?.value != null || dateTo?.value != null) {
                val from = dateFrom?.value?.let { LocalDateTime.fromCalendarFields(it) }
                val to = dateTo?.value?.let { LocalDateTime.fromCalendarFields(it) }
                result = result
                        .procesSectionPojo {
                            it.filter {
                                // Items with no relevant dates are dropped, and so are items whose
                                // relevant dates lack end dates, since any is false on an empty
                                // list.
                                val endDays = ItemUtils.getRelevantDates(it.dates)?.mapNotNull { d -> d.endDate?.let { e -> LocalDateTime.fromDateFields(e).toLocalDate() } }
                                        ?: return@filter false
                                // compare by calendar day only
                                endDays.any { day -> (from == null || !day.isBefore(from.toLocalDate())) && (to == null || !day.isAfter(to.toLocalDate())) }
                            }
                        }
            }
            result
        }
        // Runs even when the filtered list is null, and result then becomes null.
        this.result.value = performSort(sortType.value, filterAndNotHideSections)

    }

    @Deprecated("todo poradne overit zda se nikde netvori problem, hlavni duvod vraceni origList je, že chceme zobrazovat headery")
    private fun List<SectionFull>.procesSectionPojo(predicateItems: (List<ItemFull>) -> List<ItemFull>): List<SectionFull> {
        val result = mutableListOf<SectionFull>()
        this.forEach {
            it.items = predicateItems.invoke(it.items)
            result.add(it)
        }
        return result
    }

    /**
     * The location observer sorts by the second component and then removes itself, so later
     * updates do not re-sort.
     */
    private fun handleObserveLocation(sortType: Int) {
        if (sortType == OptionType.DISTANCE_SORT.value) {
            try {
                result.addSource(LiveDataRepository.locationLiveData) {
                    result
                            .apply {
                                value = performSort(sortType, position = it.second)
                                result.removeSource(LiveDataRepository.locationLiveData)
                            }
                }
            } catch (e: IllegalArgumentException) {
                // source is already observed by another observer
            }
        } else {
            result.removeSource(LiveDataRepository.locationLiveData)
        }
    }


    internal fun List<ItemFull>.calculateDistances(loc: Location)
            : Unit = forEach {
        // Items missing a coordinate get Float.MAX_VALUE, so an ascending order places them last;
        // distanceTo yields meters.
        it.distance = if (it.latitude == null || it.longitude == null) Float.MAX_VALUE
        else {
            val destLoc = Location("Preparator").also { location ->
                location.latitude = it.latitude!!.toDouble()
                location.longitude = it.longitude!!.toDouble()
            }
            loc.distanceTo(destLoc)
        }
    }

    /**
     * The defaults read result.value at call time.
     */
    private fun performSort(sortType: Int?, list: List<SectionFull>? = result.value, position: Location? = null) =
            if (list == null) null else list.procesSectionPojo(ListItemMediatorLiveDataItemSorter(sortType, position, this))
}
