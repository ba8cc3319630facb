package cz.jalmevel.cityguide.filters

/**
 * Sets a filter hidden unless its lowercase value is in the used set, which also unhides filters
 * found there.
 */
internal class FilterTreeRootsHideUnusedLevel3(private val usedValuesLowercase: Set<String>) : Function2<Filter, Filter, Unit> {
    override fun invoke(f: Filter, other: Filter) {
        f.hidden = !usedValuesLowercase.contains(f.valueLowerCase)
    }
}
