/*
 * Loads items for a list of ids from the database and keeps those whose dates overlap the
 * section's from/to filter. The flow runs from itemsGuids to items to itemsFiltered, each a lazily
 * built LiveData chained with switchMap or map. A new id list, a new item list or a new filter
 * date recomputes the result. sectionVM must be assigned before itemsFiltered is first read.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.network.experimental.map
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import org.joda.time.LocalDateTime
import java.util.TreeMap

class NewEventsViewModel : ViewModel() {
    lateinit var sectionVM: SectionViewModel

    val itemsGuids : MutableLiveData<List<Long>> by lazy { MutableLiveData<List<Long>>()}
    val items by lazy {
        itemsGuids.switchMap { listofGuids -> listofGuids?.let { App.database.itemDao().loadByGuids(listofGuids) } ?: AbsentLiveData.create() }
    }

    val itemsFiltered by lazy {
        items.switchMap { itemsAll ->
            sectionVM.filterFrom.switchMap { fromDate ->
                sectionVM.filterTo.map { toDate ->

                    val fromTime = toDate?.let { LocalDateTime.fromCalendarFields(toDate) }?.millisOfDay()?.withMaximumValue()?.toDate()?.time ?: Long.MAX_VALUE
                    // toTime is the first millisecond of the fromDate day, and fromTime (above) is
                    // the last millisecond of the toDate day; a missing date leaves that side open
                    // through MIN_VALUE or MAX_VALUE.
                    val toTime = fromDate?.let { LocalDateTime.fromCalendarFields(fromDate) }?.millisOfDay()?.withMinimumValue()?.toDate()?.time ?: Long.MIN_VALUE

                    // An undated item always stays. Otherwise some date must end at or after
                    // toTime and some date must start at or before fromTime, and these need not be
                    // the same date.
                    return@map itemsAll
                        .filter { item -> item.dates.isEmpty() || item.dates.any { it.endDate != null && it.endDate!!.time >= toTime } }
                        // bez datumov alebo aspon jeden zaciatok musi byt start<=fromTime
                        .filter { item -> item.dates.isEmpty() || item.dates.any { it.startDate != null && it.startDate!!.time <= fromTime } }
                }
            }
        }
    }

    val filters: MutableLiveData<TreeMap<String, Set<String>>> by lazy { MutableLiveData<TreeMap<String, Set<String>>>() }

}
