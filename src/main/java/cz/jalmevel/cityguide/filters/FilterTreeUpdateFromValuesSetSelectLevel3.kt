/*
 * Selects a child filter when its parent is selected or when the set holds its lowercase value.
 */
package cz.jalmevel.cityguide.filters

internal class FilterTreeUpdateFromValuesSetSelectLevel3(private val set: Set<String>) : (Filter, Filter) -> Unit {

	override fun invoke(filter: Filter, parent: Filter) {
		filter.selected = parent.selected || set.contains(filter.valueLowerCase)
	}
}
