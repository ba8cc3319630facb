package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.ItemFull

class DatesComparator {

    companion object : Comparator<ItemFull> {
        override fun compare(a: ItemFull, b: ItemFull): Int {
            return compareDates(a.dates, b.dates)
        }
    }
}
