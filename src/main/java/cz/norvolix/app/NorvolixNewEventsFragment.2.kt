package cz.norvolix.app

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Date as CgItemDate
import cz.jalmevel.cityguide.utils.ItemUtils
import cz.jalmevel.et_kutils.DateUtils
import cz.jalmevel.et_kutils.addXdays
import java.util.Date

fun List<ItemFull>.groupedByDate(): Map<String, List<ItemFull>> {
    return mutableMapOf<String, List<ItemFull>>(
        "Dnes" to filterToday() + filterBeforeAndLongTerm().reversed(),
        "Zítra začíná" to filterTommorow(),
        "Pozítří začíná" to filterDayAfterTommorow(),
        "Déle začíná" to filterAfter()
    )
}

fun ItemFull.startsBeforeDay(date: Date): Boolean =
    this.dates.any {it.startDate != null && DateUtils.isBefore(it.startDate!!, date)}

fun ItemFull.startsAtDay(date: Date): Boolean =
    this.dates.any {it.startDate != null && DateUtils.isSame(it.startDate!!, date)}

fun ItemFull.startsAfterDay(date: Date): Boolean =
    this.dates.any {it.startDate != null && DateUtils.isAfter(it.startDate!!, date)}

// Long-term means more than 5 days between the first known start and the last known end
fun ItemFull.isLongterm(): Boolean {
    val dates: List<CgItemDate> = ItemUtils.getRelevantDates(this.dates) ?: return false
    if (dates.isEmpty()) return false
    val startDate = dates.firstOrNull { it.startDate != null }?.startDate
    val endDate = dates.lastOrNull { it.endDate != null }?.endDate
    if (startDate != null && endDate != null) {
        val numOfHours = (endDate.time - startDate.time) / (1000 * 60 * 60)
        val numOfDays = numOfHours / 24
        return numOfDays > 5
    }
    return false
}

fun List<ItemFull>.filterBeforeAndLongTerm() = filter { it.startsBeforeDay(Date()) && it.isLongterm()}
fun List<ItemFull>.filterToday() = filter {it.startsAtDay(Date())}
fun List<ItemFull>.filterTommorow() = filter {it.startsAtDay(Date().addXdays(1))}
fun List<ItemFull>.filterDayAfterTommorow() = filter {it.startsAtDay(Date().addXdays(2))}
fun List<ItemFull>.filterAfter() = filter {it.startsAfterDay(Date().addXdays(2))}

fun List<ItemFull>.filterNotLongterm() = filter { !it.isLongterm()}
fun List<ItemFull>.filterLongterm() = filter { it.isLongterm()}
fun List<ItemFull>.filterImportant() = filter { it.attributes.any {attr -> attr.type == AttributeType.EVENT_IMPORTANT.value } }
fun List<ItemFull>.filterByTags(tags: Set<String>) =
    filter { item -> item.attributes.any { it.type == AttributeType.TAG.value && tags.contains(it.value) } }

private fun List<ItemFull>.filterHighlighted() =
    filter { item -> item.attributes.any { it.type == AttributeType.EVENT_HIGHLIGHTED.value } }
