/*
 * Drops items that are hidden or whose dates have all passed, working on item lists, section lists
 * and section live data. Items with a null hidden flag stay. The section variants overwrite each
 * section's items in place, so the caller's own section objects change.
 * sectionignoreHiddenAndPassed uses ItemUtils.getRelevantDates where the others use isNotPassed.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.et_kutils.DateUtils

fun List<ItemFull>.ignoreHiddenAndPassed() : List<ItemFull>{

    return filter{it.hidden != true}
        .filter { isNotPassed(it.dates) }

}

fun LiveData<List<SectionFull>>.ignoreHiddenAndPassed() : LiveData<List<SectionFull>> {

    val result = MediatorLiveData<List<SectionFull>>()
    result.addSource(this) { sections ->
        sections?.forEach { item -> item.items =  item.items
            .filter{it.hidden != true}
            .filter { isNotPassed(it.dates) }
        }
        result.value = sections
    }

    return result
}

fun List<SectionFull>.sectionignoreHiddenAndPassed() : List<SectionFull> {

    this.forEach { item -> item.items =  item.items
        .filter{it.hidden != true}
        .filter {
            when {
                // ziadne datumy, povazijeme za NON expired
                it.dates.isEmpty() -> true
                // je nejay platny date???
                ItemUtils.getRelevantDates(it.dates).isNullOrEmpty()!= true -> true
                else -> false
            }
        }
    }

    return this
}

/**
 * No dates counts as current. Otherwise one date is enough when its end is after now, or when it
 * has no end and DateUtils.isSameOrAfter accepts its start. Example: end yesterday and start
 * tomorrow gives false, because the end is set.
 */
fun isNotPassed(dates : List<Date>) : Boolean{

    if (dates.isEmpty()) {
        return true
    } else {

        dates.forEach {
            val date = it;

            // end date v buducnosti
            if (date.endDate?.after(java.util.Date()) == true) return true

            // neni end datum, ale makar je v buducnosti zaciatok
            if( date.endDate == null && date.startDate != null &&  DateUtils.isSameOrAfter(date.startDate!!)) return true
        }

    }

    return false
}
