/*
 * Two orderings for filters: by sort index or by name.
 */
package cz.jalmevel.cityguide.filters

enum class FilterSort {
    SORT_INDEX, NAME
}
