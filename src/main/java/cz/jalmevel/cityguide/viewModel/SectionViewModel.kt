/*
 * Holds the state of a section list screen: setting sectionGuid loads the matching sections from
 * the database, those sections build a filter tree, and the search text, date range, header
 * selection, sort type and filter tree feed a ListItemMediatorLiveData that yields the visible
 * list. Most holders are created lazily, so the chain from sectionGuid through sections to
 * filterTree is only built once something reads it. filteredSecEag creates the filtered output
 * once and keeps it for the lifetime of the view model.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.filters.ListItemMediatorLiveData
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.QueryHelper
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import java.util.Calendar

class SectionViewModel: ViewModel() {
    val sectionGuid: MutableLiveData<Long> by lazy {
        return@lazy MutableLiveData<Long>()
    }
    val sections by lazy {
        // A null guid gives an absent source instead of a query; any other guid makes the DAO run
        // the query that QueryHelper builds for it.
        return@lazy sectionGuid.switchMap {guid ->
            if (guid == null){
                return@switchMap AbsentLiveData.create<List<SectionFull>>()
            }else{
                return@switchMap App.database.sectionDao().loadFullByQuery(QueryHelper.getSections(guid))
            }
        }
    }
    val sectionsLoaded = MutableLiveData<List<SectionFull>>()
    val filterTree: LiveData<FilterTree> by lazy {
        return@lazy sections.switchMap {sec->
            if(sec.isEmpty()){
                AbsentLiveData.create<FilterTree>()
            } else{
                FilterTree.asLiveData(sec,ControlType.FILTER,controlType2 = ControlType.FROM_TO_FILTER)
            }
        }
    }
    val filterFromTo: MutableLiveData<Boolean> by lazy {
        return@lazy MutableLiveData<Boolean>()
    }
    val filterFrom: MutableLiveData<Calendar> by lazy {
        return@lazy MutableLiveData<Calendar>()
    }
    val filterTo: MutableLiveData<Calendar> by lazy {
        return@lazy MutableLiveData<Calendar>()
    }
    val limitedSectionGuids: MutableLiveData<List<Long>> by lazy {
        return@lazy MutableLiveData<List<Long>>()
    }
    val searchText = MutableLiveData<String>()

    private var filteredStaff: LiveData<List<SectionFull>>? = null
    fun filteredSecEag(
            controls: Set<ControlType>,
            sections: LiveData<List<SectionFull>>
    ): LiveData<List<SectionFull>>? {
        // Only the first call builds the mediator; later calls return the same LiveData and ignore
        // the controls and sections they are given.
        if(filteredStaff == null){

            // Each input is passed only when its control is requested, otherwise null. The date
            // range depends on FROM_TO_FILTER, and the filter tree on FILTER or FROM_TO_FILTER.
            // The sort type is always passed.
            val mnt = ListItemMediatorLiveData(
                    sections,
                    if(controls.contains(ControlType.SEARCH)) searchText else null,
                    if(controls.contains(ControlType.FROM_TO_FILTER)) filterFrom else null,
                    if(controls.contains(ControlType.FROM_TO_FILTER)) filterTo else null,
                    if(controls.contains(ControlType.HEADER_SELECT)) limitedSectionGuids else null,
                    sortType,
                    if (controls.contains(ControlType.FILTER) || controls.contains(ControlType.FROM_TO_FILTER)) filterTree else null
            )
            filteredStaff = mnt.getFiltered()
        }
        return filteredStaff

    }
    /**
     * This is not lazy, so it is set during construction and is already non-null when
     * filteredSecEag passes it on, even though it is declared below that method.
     */
    val sortType = MutableLiveData<Int>()

}
