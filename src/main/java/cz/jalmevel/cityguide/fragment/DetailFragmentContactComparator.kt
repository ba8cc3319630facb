/*
 * Sorts by ascending Attribute sortIndex; each compared value must be an Attribute or the cast
 * throws.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.Attribute
import kotlin.comparisons.compareValues

class DetailFragmentContactComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T) =
        compareValues((first as Attribute).sortIndex, (second as Attribute).sortIndex)
}
