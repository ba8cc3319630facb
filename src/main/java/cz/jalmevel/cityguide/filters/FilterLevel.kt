/*
 * Three filter nesting levels, each carrying its order as a numeric string.
 */
package cz.jalmevel.cityguide.filters

enum class FilterLevel(val order: String) {
    FIRST("1"),
    SECOND("2"),
    THIRD("3")
}
