/*
 * Orders values by ascending Attribute sortIndex; any value that is not an Attribute makes the
 * cast throw.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Attribute
import kotlin.comparisons.compareValues

class DetailFragmentBusinessCardComparator<T> : Comparator<T> {

    override fun compare(first: T, second: T): Int {
        return compareValues((first as Attribute).sortIndex, (second as Attribute).sortIndex)
    }
}
