/*
 * Marks a filter as selected exactly when the set holds its lowercase value.
 */
package cz.jalmevel.cityguide.filters

internal class FilterTreeUpdateFromValuesSetSelectLevel2(private val set: Set<String>) : (Filter) -> Unit {

	override fun invoke(filter: Filter) {
		filter.selected = set.contains(filter.valueLowerCase)
	}
}
