/*
 * Orders venue images by ascending sortIndex; a null index counts as Int.MAX_VALUE, so unindexed
 * images come after indexed ones and two nulls compare equal.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationVenueImage

class SortIndexComparator : Comparator<ReservationVenueImage> {
        override fun compare(o1: ReservationVenueImage, o2: ReservationVenueImage): Int {
            val sortIndex1 = o1.sortIndex ?: Int.MAX_VALUE
            val sortIndex2 = o2.sortIndex ?: Int.MAX_VALUE
            return sortIndex1.compareTo(sortIndex2)
        }
    }
