/*
 * Two filter choices, ALL and FROM_TO, with no behaviour attached here.
 */
package cz.jalmevel.cityguide.fragment

enum class FilterType2 {
    ALL,
    FROM_TO
}
