/*
 * Names three kinds of filter combination: AND, OR and NONE.
 */
package cz.jalmevel.cityguide.filters

enum class FilterType {

	AND, OR, NONE
}
